package app.prisaren;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

import kr.dortarel.app.R;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import kotlin.text.StringsKt;
import app.callscreen.NotificationChannels;
import kotlin.Unit;

/**
 * Posts the after-call notification for one number, with a send action for each of the first three
 * templates.
 */
public final class MissedCallNotifier implements Function0 {

    public final boolean fromHomepage;

    public final Context context;

    public final String number;

    public final boolean missed;

    public final ArrayList templates;

    public MissedCallNotifier(Context context, String number, boolean missed, ArrayList templates, boolean fromHomepage) {
        this.context = context;
        this.number = number;
        this.missed = missed;
        this.templates = templates;
        this.fromHomepage = fromHomepage;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        String number = this.number;
        ArrayList templates = this.templates;
        JSONObject firstTemplate = (JSONObject) CollectionsKt.first(templates);
        // Notification channels exist only from API 26, so the channel is created there on every
        // call before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createCallbackChannel();
            NotificationChannels.setCompletionDescription(channel);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        String masked = MemoRepository.maskNumber(number);
        boolean missed = this.missed;
        String title = (missed ? "\uD83D\uDCF5 부재중 " : "\uD83D\uDCDE 통화 종료 ") + masked;
        boolean fromHomepage = this.fromHomepage;
        String text;
        // A homepage call and a single template both name the first template in the text. Several
        // templates make the user pick one instead.
        if (fromHomepage) {
            text = "\uD83C\uDFAF " + firstTemplate.optString("title") + " 홈페이지에서 온 전화예요. 안내 문자를 보낼까요?";
        } else if (templates.size() == 1) {
            text = firstTemplate.optString("title") + " 안내 문자를 보낼까요?";
        } else {
            text = "어느 현장 문의였나요? 눌러서 현장을 고르고 보내세요";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "callback");
        builder.setSmallIcon(R.drawable.ic_stat_phone);
        builder.setColor(-16079980);
        builder.setContentTitle(title);
        builder.setContentText(text);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory("recommendation");
        builder.setAutoCancel(true);
        // The notification times out after 7,200,000 ms, which is two hours.
        builder.setTimeoutAfter(7200000L);
        // The body tap uses the same arguments as the first action, index 0.
        builder.setContentIntent(CardStorage.buildIntent(context, 0, number, templates, missed, fromHomepage));
        // One action per template, at most three
        int index = 0;
        for (Object item : CollectionsKt.take(templates, 3)) {
            int nextIndex = index + 1;
            // index only goes negative on int overflow.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            JSONObject template = (JSONObject) item;
            // Only the first action gets the target mark for homepage calls, matching the template
            // named in the text.
            String prefix = (index == 0 && fromHomepage) ? "\uD83C\uDFAF " : "\uD83D\uDCAC ";
            String templateTitle = template.optString("title");
            builder.addAction(0, prefix.concat(StringsKt.take(templateTitle, 12)), CardStorage.buildIntent(context, index, number, templates, missed, fromHomepage));
            index = nextIndex;
        }
        // The ID is (hashCode & 0x7fff) + 7701, in 7701..40468. A later notification for the same
        // number replaces the earlier one, and different numbers can share an ID. A
        // SecurityException is swallowed, so nothing is posted.
        try {
            NotificationManagerCompat.from(context).notify(null, (number.hashCode() & 0x7fff) + 7701, builder.build());
        } catch (SecurityException ignored) {
        }
        return Unit.INSTANCE;
    }
}
