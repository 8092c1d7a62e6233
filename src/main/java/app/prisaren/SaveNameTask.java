package app.prisaren;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Constructor argument order sets action: (name, json, context) gives 0, and (json, context, name)
 * gives 1. Results reach the overlay only while callKey equals name.
 */
public final class SaveNameTask implements Runnable {
    public final int action;
    public final String name;
    public final JSONObject json;
    public final Context context;

    public SaveNameTask(String name, JSONObject json, Context context) {
        this.action = 0;
        this.name = name;
        this.json = json;
        this.context = context;
    }

    public SaveNameTask(JSONObject json, Context context, String name) {
        this.action = 1;
        this.json = json;
        this.context = context;
        this.name = name;
    }

    @Override
    public final void run() {
        String name = this.name;
        JSONObject json = this.json;
        Context context = this.context;
        switch (this.action) {
            case 0:
                if (PrisaRenOverlay.callKey.equals(name)) {
                    PrisaRenOverlay.memoData = json;
                    PrisaRenOverlay.refreshOverlay(context);
                }
                return;
            default:
                // A null result means the save failed.
                if (json == null) {
                    Toast.makeText(context, "이름을 저장하지 못했어요. 인터넷을 확인해주세요", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PrisaRenOverlay.callKey.equals(name)) {
                    PrisaRenOverlay.memoData = json;
                    PrisaRenOverlay.refreshOverlay(context);
                }
                // The success toast appears even if the overlay has moved to another call.
                Toast.makeText(context, "📒 이름을 저장했어요", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
