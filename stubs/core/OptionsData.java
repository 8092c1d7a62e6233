// Stand-in for firebase_core's PigeonFirebaseOptions.
package core;

public final class OptionsData {
    public String apiKey, appId, messagingSenderId, projectId, authDomain, databaseURL, storageBucket, measurementId, trackingId;
}
