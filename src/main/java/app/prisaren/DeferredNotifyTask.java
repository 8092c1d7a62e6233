package app.prisaren;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Shows the callback overlay for one call. The notifier is only handed on to CallbackOverlay.show,
 * not invoked here.
 */
public final class DeferredNotifyTask implements Function0 {

    public final Context context;

    public final String number;

    public final boolean missed;

    public final ArrayList templates;

    public final boolean fromHomepage;

    public final MissedCallNotifier notifier;

    public DeferredNotifyTask(Context context, String number, boolean missed, ArrayList templates, boolean fromHomepage, MissedCallNotifier notifier) {
        this.context = context;
        this.number = number;
        this.missed = missed;
        this.templates = templates;
        this.fromHomepage = fromHomepage;
        this.notifier = notifier;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        String number = this.number;
        boolean missed = this.missed;
        ArrayList templates = this.templates;
        boolean fromHomepage = this.fromHomepage;
        MissedCallNotifier notifier = this.notifier;
        try {
            // Every Throwable from show, including Errors, is caught and ignored instead of
            // reaching the caller, and invoke always returns Unit.
            CallbackOverlay.show(context, number, missed, templates, fromHomepage, notifier);
        } catch (Throwable ignored) {
        }
        return Unit.INSTANCE;
    }
}
