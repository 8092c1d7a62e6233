// Stand-in for firebase-components' OptionalProvider: a provider that is set once, later.
package components;

import java.util.function.Consumer;

import javax.inject.Provider;

public final class LazyProvider {
    public static final Provider<Object> UNSET = () -> null;
    public volatile Provider<Object> cell = UNSET;
    /** The handler waiting for the provider (DeferredHandler). */
    public volatile Consumer<Provider<Object>> queue = provider -> {
    };
}
