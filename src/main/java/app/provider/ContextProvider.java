/*
 * Supplies either the app's package name or a new backend.CreationContextFactory through
 * javax.inject.Provider, chosen by the kind fixed at construction.
 */
package app.provider;

import android.content.Context;

import javax.inject.Provider;

public final class ContextProvider implements Provider {
    public final int kind;
    public final Provider contextHolder;

    public ContextProvider(Provider contextHolder, int kind) {
        this.kind = kind;
        this.contextHolder = contextHolder;
    }

    @Override
    public final Object get() {
        // Kind 0 yields the package name; any other kind builds a new CreationContextFactory on
        // every call, with nothing cached.
        switch (kind) {
            case 0:
                Context context = (Context) contextHolder.get();
                String packageName = context.getPackageName();
                // A null package name is raised as NullPointerException rather than returned.
                if (packageName == null)
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable @Provides method");
                return packageName;
            default:
                // The context is read from the holder again on each call, so every factory uses
                // whatever context the holder supplies at that moment.
                Context appContext = (Context) contextHolder.get();
                backend.Clock first = new backend.Clock(1);
                backend.UptimeClock second = new backend.UptimeClock();
                return new backend.CreationContextFactory(appContext, first, second);
        }
    }
}
