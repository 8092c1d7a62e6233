// Stand-in for the PigeonInstanceManager's finalization listener; api is the instance manager's
// Pigeon API (InstanceManagerApi) that tells Dart of a released instance.
package webview;

public final class FinalizationListener {
    public final Object api;

    public FinalizationListener(Object api) {
        this.api = api;
    }
}
