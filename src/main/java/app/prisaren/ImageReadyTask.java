package app.prisaren;

import java.io.File;

import kr.dortarel.app.callback.CallbackSendActivity;

/**
 * Hands the image that FileLoadTask fetched (or null) back to the activity on its UI thread. A null
 * image sends the text alone.
 */
public final class ImageReadyTask implements Runnable {
    public final CallbackSendActivity activity;
    public final String number;
    public final int templateId;
    public final String text;
    public final String kind;
    public final File image;

    public ImageReadyTask(CallbackSendActivity activity, String number, int templateId, String text, String kind, File image) {
        this.activity = activity;
        this.number = number;
        this.templateId = templateId;
        this.text = text;
        this.kind = kind;
        this.image = image;
    }

    @Override
    public final void run() {
        this.activity.sendMessage(this.number, this.templateId, this.text, this.kind, this.image);
    }
}
