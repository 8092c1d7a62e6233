// Stand-in for firebase-messaging's SharedPreferencesQueue: the SharedPreferences, the key, the
// separator and the ArrayDeque of entries.
package com.google.firebase.messaging;

public final class SharedPreferencesQueue {
    public final Object sharedPreferences;
    public final Object queueName;
    public final Object itemSeparator;
    public final Object internalQueue;

    public SharedPreferencesQueue(Object sharedPreferences, Object queueName, Object itemSeparator, Object internalQueue) {
        this.sharedPreferences = sharedPreferences;
        this.queueName = queueName;
        this.itemSeparator = itemSeparator;
        this.internalQueue = internalQueue;
    }
}
