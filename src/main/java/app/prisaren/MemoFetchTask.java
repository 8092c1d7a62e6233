/*
 * Posts a memo with MemoRepository.postMemo, typed "note", on whatever thread runs this task, then
 * passes the JSON result to the main thread; kind picks the argument layout and the follow-up
 * step. Kind 0 sends the phone as given with the text in the fifth slot, and posts BackgroundJob
 * through a new main-looper Handler. Kind 1 masks the phone, puts the text in the fourth slot with
 * an empty fifth, and posts SaveNameTask on PrisaRenOverlay.mainHandler. Any other kind posts like
 * kind 0 and drops the result.
 */
package app.prisaren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MemoFetchTask implements Runnable {
    public final int kind;
    public final Context context;
    public final String number;
    public final String phone;
    public final String text;

    public MemoFetchTask(int kind, Context context, String number, String phone, String text) {
        this.kind = kind;
        this.context = context;
        this.number = number;
        this.phone = phone;
        this.text = text;
    }

    @Override
    public final void run() {
        JSONObject res;
        switch (this.kind) {
            case 0: {
                Context appContext = this.context;
                Intrinsics.checkNotNull(appContext);
                res = MemoRepository.postMemo(appContext, this.number, this.phone, null, this.text, "note");
                new Handler(Looper.getMainLooper()).post(new BackgroundJob(0, appContext, res));
                return;
            }
            case 1: {
                String maskedNumber = MemoRepository.maskNumber(this.phone);
                Context appCtxCalling = this.context;
                String number = this.number;
                res = MemoRepository.postMemo(appCtxCalling, number, maskedNumber, this.text, "", "note");
                PrisaRenOverlay.mainHandler.post(new SaveNameTask(res, appCtxCalling, number));
                return;
            }
            default: {
                MemoRepository.postMemo(this.context, this.number, this.phone, null, this.text, "note");
            }
        }
    }
}
