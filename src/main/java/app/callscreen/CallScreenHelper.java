package app.callscreen;

import android.media.ExifInterface;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.text.Html;
import android.text.Spanned;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import kr.dortarel.app.callback.CallScreen;

/** Static helpers around call screening, HTML and accessibility platform APIs. */
public abstract class CallScreenHelper {

    /** Build a fresh {@link ExifInterface} over an in-memory image stream. */
    public static ExifInterface createExifInterface(ByteArrayInputStream in)
            throws IOException {
        // The constructor reads the image metadata from the stream straight away, so an unreadable
        // stream fails here with IOException rather than on later attribute reads.
        return new ExifInterface(in);
    }

    /** A fresh builder for composing a call-screening response. */
    public static CallScreeningService.CallResponse.Builder newCallResponseBuilder() {
        return new CallScreeningService.CallResponse.Builder();
    }

    /** HTML string → Spanned using the legacy mode. */
    public static Spanned htmlToSpanned(String html) {
        // Legacy mode separates block-level elements such as paragraphs with two newlines instead
        // of one.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Mark a node as not important for accessibility. */
    public static void setNotImportantForAccessibility(
            android.view.accessibility.AccessibilityNodeInfo node) {
        // The node stays in the tree; accessibility services that skip unimportant views may
        // ignore it.
        node.setImportantForAccessibility(false);
    }

    /** Apply a call-screening response to an incoming call. */
    public static void respondToCall(CallScreen svc, Call.Details details,
                                     CallScreeningService.CallResponse response) {
        // Calls the service's respondToCall, so the response applies to the call these details
        // describe.
        svc.respondToCall(details, response);
    }
}
