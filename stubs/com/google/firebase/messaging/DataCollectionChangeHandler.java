// Stand-in for the Firebase SDK's AutoInit event handler (data collection default changes).
package com.google.firebase.messaging;

public final class DataCollectionChangeHandler {
    public final AutoInit autoInit;

    public DataCollectionChangeHandler(AutoInit autoInit) {
        this.autoInit = autoInit;
    }
}
