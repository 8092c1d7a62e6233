package app.prisaren;

import android.content.Context;
import android.widget.Toast;


import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

/**
 * Shows the outcome of a server save. Mode 0 is a card save and any other mode is a memo save.
 */
public final class SaveResultRunnable implements Runnable {
    public final int mode;
    public final JSONObject result;
    public final Context context;
    public final MemoActivity activity;

    public SaveResultRunnable(JSONObject jSONObject, Context context, MemoActivity memoActivity, int i) {
        this.mode = i;
        this.result = jSONObject;
        this.context = context;
        this.activity = memoActivity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        MemoActivity memoActivity = this.activity;
        Context context = this.context;
        JSONObject jSONObject = this.result;
        switch (i) {
            case 0:
                // For a card save, success needs "ok" to be true. A null result or a false ok both
                // count as failure.
                if (jSONObject != null && jSONObject.optBoolean("ok")) {
                    // Data and render are updated only while the activity isn't finishing. The
                    // toast still shows.
                    if (!memoActivity.isFinishing()) {
                        memoActivity.memo = jSONObject;
                        memoActivity.render();
                    }
                    JSONObject read = jSONObject.optJSONObject("read");
                    String name;
                    // A missing "read" object or name gives an empty name, and then no
                    // parenthesised suffix is added.
                    if (read == null || (name = read.optString("name")) == null) {
                        name = "";
                    }
                    Toast.makeText(context,
                            "📇 명함 저장했어요" + (name.length() > 0 ? " (" + name + ")" : ""),
                            0).show();
                } else {
                    Toast.makeText(context, "명함을 저장하지 못했어요", 0).show();
                }
                return;
            default:
                // For a memo save, only a null result counts as failure. Any returned object is
                // shown.
                if (jSONObject == null) {
                    Toast.makeText(context, "저장하지 못했어요. 인터넷을 확인해주세요", 0).show();
                } else {
                    if (!memoActivity.isFinishing()) {
                        memoActivity.memo = jSONObject;
                        memoActivity.render();
                    }
                    Toast.makeText(context, "📒 저장했어요", 0).show();
                }
                return;
        }
    }
}
