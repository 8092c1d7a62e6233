// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer, as firebase-common uses it.
package provider;

import executors.SettableResult;

import futures.Sync;

public final class ResultHolder {
    public final SettableResult future;

    public ResultHolder(SettableResult future) {
        this.future = future;
    }

    public void fail(Throwable error) {
        if (Sync.ATOMIC_HELPER.compareAndSetValue(future, null, error)) {
            future.completeExceptionally(error);
        }
    }
}
