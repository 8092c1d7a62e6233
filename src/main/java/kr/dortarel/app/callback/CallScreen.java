/*
 * Screens each call the system passes in. For an incoming call whose normalized number is long
 * enough, it records the call and notifies the overlay. It then answers the screening request, and
 * does so even when recording threw, because that exception is caught first.
 */
package kr.dortarel.app.callback;

import app.callscreen.CallScreenHelper;

import app.prisaren.PrisaRenOverlay;
import app.prisaren.MemoRepository;

import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import kotlin.jvm.internal.Intrinsics;

public final class CallScreen extends CallScreeningService {
    public final void onScreenCall(Call.Details details) {
        boolean incoming;
        Intrinsics.checkNotNullParameter(details, "details");
        try {
            // Only incoming calls are recorded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && details.getCallDirection() != Call.Details.DIRECTION_INCOMING) {
                // Before Android Q the call direction cannot be read, so there every call counts
                // as incoming.
                incoming = false;
            } else {
                incoming = true;
            }
            MemoRepository memoRepository = MemoRepository.INSTANCE;
            Uri handle = details.getHandle();
            // The scheme-specific part is the handle without its scheme, for example the text
            // after "tel:"; a normalized result shorter than nine characters is skipped.
            String normalizePhoneNumber = MemoRepository.normalizePhoneNumber(handle != null ? handle.getSchemeSpecificPart() : null);
            if (incoming && normalizePhoneNumber.length() >= 9) {
                memoRepository.recordCall(this, normalizePhoneNumber);
                PrisaRenOverlay.INSTANCE.onMemoReceived(this, normalizePhoneNumber);
            }
        } catch (Exception unused) {
        }
        // Sits outside the try, so the system gets a response whatever happened above.
        CallScreenHelper.respondToCall(this, details, CallScreenHelper.newCallResponseBuilder().build());
    }
}
