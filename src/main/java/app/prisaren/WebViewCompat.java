package app.prisaren;

import android.webkit.SafeBrowsingResponse;

import kr.dortarel.app.callback.MemoActivity;

public abstract class WebViewCompat {
    public static void showInterstitial(SafeBrowsingResponse safeBrowsingResponse) {
        // True allows the interstitial to offer reporting the threat.
        safeBrowsingResponse.showInterstitial(true);
    }

    public static void showOverLockScreen(MemoActivity memoActivity) {
        memoActivity.setShowWhenLocked(true);
    }
}
