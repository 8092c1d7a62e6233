// Stand-in for firebase_messaging's token holder (FlutterFirebaseTokenLiveData): the latest token.
package fcm;

public final class FcmTokenManager {
    public static FcmTokenManager instance;
    public volatile String token;

    public void storeToken(String token) {
        this.token = token;
    }
}
