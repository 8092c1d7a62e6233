/*
 * Builds, looks up and configures the app's notification channels. Each factory method returns a
 * new NotificationChannel with a fixed id and importance and does not register it, so a caller
 * applies any setter here (description, badge, vibration, lockscreen visibility) to the returned
 * object and then hands it to NotificationManager. The two lookup methods read a channel back by
 * the same id strings the factories use. Two members unrelated to channels build a locale language
 * range and mark a view for autofill.
 */
package app.callscreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.view.View;

import java.util.Locale;

/** Factory helpers for the app's {@link NotificationChannel}s. */
public abstract class NotificationChannels {
    /**
     * IMPORTANCE_HIGH lets these notifications make sound and appear as heads-up.
     */
    public static NotificationChannel createCallbackChannel() {
        return new NotificationChannel(
                "callback",
                "\ucf5c\ubc31\ubb38\uc790",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getAvailabilityChannel(
            NotificationManager manager) {
        // The id matches createAvailabilityChannel, so this finds that channel once it has been
        // registered and returns null before then.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * Unlike the other factories, the display name comes from the caller.
     */
    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel(
                "com.google.android.gms.availability",
                name,
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static void disableVibration(NotificationChannel channel) {
        // The platform keeps a channel's vibration setting once the channel is created, so this
        // only takes effect on a channel not yet registered.
        channel.enableVibration(false);
    }

    /** High-importance channel for the memo shown before a call is answered. */
    public static NotificationChannel createPrisaRenChannel() {
        // The memo channels use separate ids so the pre-answer memo can be HIGH importance while
        // the in-call one stays LOW and quiet.
        return new NotificationChannel(
                "call_memo",
                "\uc804\ud654 \uba54\ubaa8 (\ubc1b\uae30 \uc804)",
                NotificationManager.IMPORTANCE_HIGH);
    }

    /** Low-importance channel for the memo shown during a call. */
    public static NotificationChannel createPrisaRenTalkChannel() {
        return new NotificationChannel(
                "call_memo_talk",
                "\uc804\ud654 \uba54\ubaa8 (\ud1b5\ud654 \uc911)",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static void setPrisaRenDescription(NotificationChannel channel) {
        // Overwrites any earlier description on the given channel.
        channel.setDescription("\uc804\ud654\uac00 \uc6b8\ub9b4 \ub54c \uadf8 \uace0\uac1d\uc758 \uc9c0\ub09c \uba54\ubaa8\ub97c \uc704\ucabd \uc54c\ub9bc\uc73c\ub85c \ubcf4\uc5ec\uc918\uc694");
    }

    public static void setMemoDescription(NotificationChannel channel) {
        channel.setDescription("\ud1b5\ud654 \uc911\uc5d0 \ub20c\ub7ec\uc11c \uace0\uac1d \uba54\ubaa8\ub97c \ubcf4\uace0 \uc801\uc744 \uc218 \uc788\uc5b4\uc694");
    }

    public static void hideBadge(NotificationChannel channel) {
        // Stops notifications on this channel from adding a badge to the launcher icon.
        channel.setShowBadge(false);
    }

    /** Low-importance channel for the PC message "sending" state notification. */
    public static NotificationChannel createPsmsSendChannel() {
        // Sending and done use separate ids so the in-progress state stays LOW and silent while
        // completion at DEFAULT can make sound.
        return new NotificationChannel(
                "psms_send",
                "PC \ubb38\uc790 \ubc1c\uc1a1 (\ubcf4\ub0b4\ub294 \uc911)",
                NotificationManager.IMPORTANCE_LOW);
    }

    /** Default-importance channel for the PC message "done" state notification. */
    public static NotificationChannel createPsmsDoneChannel() {
        return new NotificationChannel(
                "psms_done",
                "PC \ubb38\uc790 \ubc1c\uc1a1 (\ub05d\ub0a8)",
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static Locale.LanguageRange createLanguageRange(String code) {
        // Throws IllegalArgumentException for an ill-formed range string and NullPointerException
        // for null.
        return new Locale.LanguageRange(code);
    }

    /** Make the view a candidate for autofill. */
    public static void enableAutofill(View view) {
        // With YES, the autofill framework treats this view as a fill target.
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    /** Default-importance channel for the call summary notification. */
    public static NotificationChannel createSummaryChannel() {
        // getSummaryChannel looks up the same id, so renaming it here requires changing both.
        return new NotificationChannel(
                "rec_summary",
                "\ud83d\udcdd \ud1b5\ud654\uc694\uc57d \ub3c4\ucc29",
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setCompletionDescription(NotificationChannel channel) {
        channel.setDescription("\ud1b5\ud654\uac00 \ub05d\ub098\uba74 \uace0\uac1d\uc5d0\uac8c \uc548\ub0b4 \ubb38\uc790\ub97c \ubcf4\ub0bc \uc218 \uc788\uac8c \uc54c\ub824\uc918\uc694");
    }

    public static NotificationChannel getSummaryChannel(NotificationManager manager) {
        return manager.getNotificationChannel("rec_summary");
    }

    /** Show the channel's notifications in full on the lockscreen. */
    public static void setLockscreenVisibilityPublic(NotificationChannel channel) {
        // PUBLIC shows the full notification content even on a secure lockscreen.
        channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
    }
}
