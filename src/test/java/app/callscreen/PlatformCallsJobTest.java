package app.callscreen;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.SafeBrowsingResponse;

import androidx.core.view.WindowInsetsCompat;

import app.prisaren.WebViewCompat;
import insets.WindowInsetsHelper;
import kr.dortarel.app.callback.MemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformCallsJobTest {
    @Test
    public void wrappersMakeTheirPlatformCalls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowInsetsCompat insets = WindowInsetsHelper.instance.currentInsets(activity);
        assertNotNull(insets.toWindowInsets());

        assertEquals("a\n\nb", CallScreenHelper.htmlToSpanned("<p>a</p><p>b</p>").toString().trim());
        assertTrue(CallScreenHelper.newCallResponseBuilder().setDisallowCall(true).build().getDisallowCall());
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        CallScreenHelper.setNotImportantForAccessibility(node);
        assertFalse(node.isImportantForAccessibility());

        boolean[] shown = {false};
        WebViewCompat.showInterstitial(new SafeBrowsingResponse() {
            public void showInterstitial(boolean allowReporting) { shown[0] = allowReporting; }
            public void proceed(boolean report) { }
            public void backToSafety(boolean report) { }
        });
        assertTrue(shown[0]);
        MemoActivity memo = Robolectric.buildActivity(MemoActivity.class).get();
        WebViewCompat.showOverLockScreen(memo);
        assertTrue(shadowOf(memo).getShowWhenLocked());

        NotificationChannel channel = NotificationChannels.createPrisaRenChannel();
        NotificationChannels.hideBadge(channel);
        NotificationChannels.disableVibration(channel);
        NotificationChannels.setLockscreenVisibilityPublic(channel);
        activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("call_memo");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertFalse(channel.canShowBadge() || channel.shouldVibrate());
        assertEquals(android.app.Notification.VISIBILITY_PUBLIC, channel.getLockscreenVisibility());
    }
}
