// Stand-in for firebase_core's PigeonFirebaseOptions: apiKey, appId, messagingSenderId,
// projectId, authDomain, databaseURL, storageBucket, measurementId, trackingId.
package core;

public final class OptionsData {
    public String a, b, c, d, e, f, g, h, i;
}
