package app.prisaren;

import android.content.Context;

import java.io.File;

import kr.dortarel.app.callback.CallbackSendActivity;

public final class FileLoadTask implements Runnable {
    public final Context context;
    public final String imageUrl;
    public final CallbackSendActivity activity;
    public final String number;
    public final int messageId;
    public final String body;
    public final String type;

    public FileLoadTask(Context context, String imageUrl, CallbackSendActivity activity, String number, int messageId, String body, String type) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.activity = activity;
        this.number = number;
        this.messageId = messageId;
        this.body = body;
        this.type = type;
    }

    @Override
    public final void run() {
        Context context = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        // Whatever getCachedImage returns is passed on to ImageReadyTask unchanged.
        File file = MemoRepository.getCachedImage(context, this.imageUrl);
        // runOnUiThread hands the result to the activity's UI thread, so ImageReadyTask always
        // runs there.
        this.activity.runOnUiThread(new ImageReadyTask(this.activity, this.number, this.messageId, this.body, this.type, file));
    }
}
