// Stand-in for the Flutter embedding's PlatformViewsController, with only its frame end.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

import java.util.HashSet;

public final class PlatformViewsController {
    public final SparseArray<View> platformViewParent = new SparseArray<>();
    public final HashSet<Integer> currentFrameUsedPlatformViewIds = new HashSet<>();
    public boolean synchronizeToNativeViewHierarchy = true;

    /** Shows the platform views this frame used, and hides the others. */
    public void finishFrame(boolean renderedUsingImageReaders) {
        for (int i = 0; i < platformViewParent.size(); i++) {
            int id = platformViewParent.keyAt(i);
            boolean show = currentFrameUsedPlatformViewIds.contains(id)
                    && (renderedUsingImageReaders || !synchronizeToNativeViewHierarchy);
            platformViewParent.valueAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
