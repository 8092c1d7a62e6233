/*
 * Applies the result of a background save to the memo screen and reports it with a toast. Mode 0
 * handles a card save and counts as success only when the JSON has ok set to true; any other mode
 * treats any non-null JSON as success. On success, the result replaces memo and the screen
 * re-renders unless the activity is finishing, and a toast is shown in every case using the stored
 * context.
 */
package app.prisaren;

import android.content.Context;
import android.widget.Toast;


import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

public final class SaveResultRunnable implements Runnable {
    public final int mode;
    public final JSONObject result;
    public final Context context;
    public final MemoActivity activity;

    public SaveResultRunnable(JSONObject result, Context context, MemoActivity memoActivity, int mode) {
        this.mode = mode;
        this.result = result;
        this.context = context;
        this.activity = memoActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MemoActivity memoActivity = this.activity;
        Context context = this.context;
        JSONObject result = this.result;
        switch (mode) {
            case 0:
                if (result != null && result.optBoolean("ok")) {
                    // A finishing activity is not re-rendered, but the toast still shows because
                    // it uses the separate context.
                    if (!memoActivity.isFinishing()) {
                        memoActivity.memo = result;
                        memoActivity.render();
                    }
                    JSONObject read = result.optJSONObject("read");
                    String name;
                    // A missing read object or name leaves name empty, and the toast then drops
                    // the bracketed part; a name of "A" appends " (A)".
                    if (read == null || (name = read.optString("name")) == null) {
                        name = "";
                    }
                    Toast.makeText(context,
                            "📇 명함 저장했어요" + (name.length() > 0 ? " (" + name + ")" : ""),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "명함을 저장하지 못했어요", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                // Here only null counts as failure, and no ok flag is checked.
                if (result == null) {
                    Toast.makeText(context, "저장하지 못했어요. 인터넷을 확인해주세요", Toast.LENGTH_SHORT).show();
                } else {
                    if (!memoActivity.isFinishing()) {
                        memoActivity.memo = result;
                        memoActivity.render();
                    }
                    Toast.makeText(context, "📒 저장했어요", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
