package app.prisaren;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.Arrays;
import java.util.List;

import app.provider.PlatformChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs one of two jobs chosen by kind. Kind 0 expects a Context as target and a mode as value;
 * every other kind expects a SystemUiListener as target and a flag word as value. A target of the wrong type
 * fails with ClassCastException.
 */
public final class CallLogTask implements Runnable {

    public final int kind;

    public final Object target;

    public final int value;

    public CallLogTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    Context context = (Context) this.target;
                    int mode = this.value;
                    // Blocks the running thread for 1.5 s before the query, so running this on the
                    // main thread would stall the UI for that long.
                    Thread.sleep(1500L);
                    // The empty defaults mean a failed query, an empty log or a call older than
                    // three minutes leaves number below 8 characters, so no memo opens.
                    String number = "";
                    String name = "";
                    try {
                        // Type 2 is CallLog.Calls.OUTGOING_TYPE. Sorting by date descending makes
                        // the first row the latest outgoing call. Column indexes follow the
                        // projection: 0 number, 1 name, 2 date, 3 duration.
                        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"number", "name", "date", "duration"}, "type=?", new String[]{"2"}, "date DESC");
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    // date is in milliseconds and duration in seconds. For
                                    // example, a 90 s call started at t ends at t + 90000.
                                    long date = cursor.getLong(2);
                                    // End of the call: start time plus duration in seconds
                                    long end = cursor.getLong(3) * 1000L + date;
                                    // Only an outgoing call that ended within the last three minutes
                                    if (System.currentTimeMillis() - end < 180000L) {
                                        number = MemoRepository.normalizePhoneNumber(cursor.getString(0));
                                        String cachedName = cursor.getString(1);
                                        // The cached name is null for numbers not in contacts;
                                        // name then stays empty.
                                        if (cachedName != null) {
                                            name = cachedName;
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                kotlin.io.CloseableKt.closeFinally(cursor, t);
                                throw t;
                            }
                            kotlin.io.CloseableKt.closeFinally(cursor, null);
                        }
                    } catch (Exception e) {
                        MemoRepository.appendDiagLog(context, "\uD83D\uDCDE 발신 메모: 통화기록 읽기 실패 " + e.getClass().getSimpleName());
                    }
                    // Opens the memo only for numbers of 8 or more characters. In mode 1 it also
                    // needs the call log to have no cached name; other modes ignore the name.
                    if (number.length() >= 8 && (mode != 1 || name.length() <= 0)) {
                        // pendingMemo holds the raw number and pendingSummary its hash. Both are
                        // set before flushPendingMemo reads them, and the log line shows only the
                        // masked number.
                        PrisaRenOverlay.pendingMemo = number;
                        PrisaRenOverlay.pendingSummary = MemoRepository.memoKey(number);
                        MemoRepository.appendDiagLog(context, "\uD83D\uDCDE 발신 끝 " + MemoRepository.maskNumber(number) + " → 메모창");
                        PrisaRenOverlay.flushPendingMemo(context);
                    }
                    return;
                }
                default: {
                    io.flutter.plugin.platform.PlatformPlugin delegate = ((io.flutter.plugin.platform.SystemUiListener) this.target).platformPlugin;
                    // Only bit 4 of value picks the argument: clear sends true, set sends false.
                    // For example, 3 sends true and 5 sends false.
                    if ((this.value & 4) == 0) {
                        PlatformChannel platformChannel = (PlatformChannel) delegate.platformChannel;
                        List list = Arrays.asList(new Boolean[]{Boolean.TRUE});
                        ((MethodChannel) platformChannel.channel).invokeMethod("SystemChrome.systemUIChange", list, null);
                    } else {
                        PlatformChannel platformChannel = (PlatformChannel) delegate.platformChannel;
                        List list = Arrays.asList(new Boolean[]{Boolean.FALSE});
                        ((MethodChannel) platformChannel.channel).invokeMethod("SystemChrome.systemUIChange", list, null);
                    }
                    return;
                }
            }
        } catch (Throwable undeclared) {
            // sneakyThrow never returns; the throw keyword only lets this compile as a statement.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions (such as from Thread.sleep) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast never fails and the original throwable leaves
        // unchanged.
        throw (T) thrown;
    }
}
