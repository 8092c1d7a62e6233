// Stand-in for the Firebase SDK's WithinAppServiceConnection.BindRequest: an intent and the
// future finished when it has been handled.
package u1;

import android.content.Intent;

import java.util.concurrent.CompletableFuture;

public final class G_2 {
    public final Intent a;
    public final CompletableFuture<Void> b = new CompletableFuture<>();

    public G_2(Intent intent) {
        this.a = intent;
    }
}
