package app.prisaren;

import android.view.View;
import android.view.WindowManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.Unit;

/**
 * Removes the overlay root, passing false where CallbackLauncher passes true. rootRef is read at
 * invoke time, so a view stored after construction is still found.
 */
public final class RootViewDetacher implements Function0 {

    public final WindowManager windowManager;

    public final ObjectRef rootRef;

    public RootViewDetacher(WindowManager windowManager, ObjectRef rootRef) {
        this.windowManager = windowManager;
        this.rootRef = rootRef;
    }

    @Override
    public final Object invoke() {
        CallbackOverlay.dismiss(this.windowManager, (View) this.rootRef.element, false);
        return Unit.INSTANCE;
    }
}
