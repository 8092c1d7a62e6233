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
        // Kind 0 yields the package name; any other kind builds a new u0.d_2 on every call, with
        // nothing cached.
        switch (kind) {
            case 0:
                Context context = (Context) contextHolder.get();
                String packageName = context.getPackageName();
                // A null package name fails fast here instead of reaching the caller.
                if (packageName == null)
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable @Provides method");
                return packageName;
            default:
                Context context2 = (Context) contextHolder.get();
                I0.f_2 first = new I0.f_2(1);
                F0.g_2 second = new F0.g_2();
                return new u0.d_2(context2, first, second);
        }
    }
}
