// Stand-in for the Firebase SDK's WithinAppServiceConnection.BindRequest: an intent and the
// future finished when it has been handled.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.concurrent.CompletableFuture;

public final class BindRequest {
    public final Intent intent;
    public final CompletableFuture<Void> finished = new CompletableFuture<>();

    public BindRequest(Intent intent) {
        this.intent = intent;
    }
}
