package insets;

import core.WindowInsetsCompat;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import runtime.Checks;

/**
 * Reads the insets of the window the context currently belongs to.
 */
public final class WindowInsetsHelper {
    public static final WindowInsetsHelper instance = new WindowInsetsHelper();

    public final WindowInsetsCompat currentInsets(Context context) {
        Checks.checkNotNullParameter(context, "context");
        // WindowManager.getCurrentWindowMetrics exists only from API 30.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Checks.checkNotNullExpressionValue(windowInsets, "context.getSystemService…indowMetrics.windowInsets");
        return WindowInsetsCompat.wrap(windowInsets, null);
    }
}
