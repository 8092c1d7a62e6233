package kr.dortarel.app.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import app.prisaren.MemoRepository;

import kr.dortarel.app.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Text shared to the app becomes a memo of the right number. */
@RunWith(RobolectricTestRunner.class)
public class MemoShareJobTest {
    @Rule public TestServer server = new TestServer();
    SharedPreferences prefs = MemoRepository.getPrefs(RuntimeEnvironment.getApplication());

    MemoShareActivity share(String text) {
        return Robolectric.buildActivity(MemoShareActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, text)).setup().get();
    }

    /** Waits for the memo on the server and for the toast that ends the save, so none of its work outlives the test. */
    void waitSaved(String num, String body) throws Exception {
        MemoScreenJobTest.waitUntil(() -> {
            JSONObject memo = server.memo(MemoRepository.memoKey(num));
            JSONObject first = memo == null ? null : memo.optJSONArray("items").optJSONObject(0);
            return first != null && body.equals(first.optString("body"))
                    && ShadowToast.showedToast("📒 " + MemoRepository.maskNumber(num) + " 메모에 통화요약을 저장했어요");
        });
    }

    AlertDialog chooser(String text) {
        assertFalse(share(text).isFinishing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void savedUnderNumberInText_recentSummaryNumber_chosenRecentNumber_typedNumber() throws Exception {
        share("요약: 010-1234-5678 고객 방문 예약");
        waitSaved("01012345678", "요약: 010-1234-5678 고객 방문 예약");

        prefs.edit().putString("sum_num", "01033334444").putLong("sum_at", System.currentTimeMillis()).commit();
        share("둘째 요약");
        waitSaved("01033334444", "둘째 요약");

        prefs.edit().remove("sum_at").putString("recent", new JSONArray()
                .put(new JSONObject().put("n", "01055556666").put("t", 1L)).toString()).commit();
        shadowOf(chooser("셋째 요약")).clickOnItem(0);
        waitSaved("01055556666", "셋째 요약");

        shadowOf(chooser("넷째 요약")).clickOnItem(1);
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(typed).getView()).setText("010-7777-8888");
        CardRegistrationJobTest.click(typed, AlertDialog.BUTTON_POSITIVE);
        waitSaved("01077778888", "넷째 요약");
    }

    @Test
    public void numberRules_textBeatsSummary_staleSummaryAsks_recentOnceEach_shortTypedRefused() throws Exception {
        prefs.edit().putString("sum_num", "01033334444").putLong("sum_at", System.currentTimeMillis()).commit();
        share("02-123-4567 로 다시 전화");
        waitSaved("021234567", "02-123-4567 로 다시 전화");

        // 31 minutes old: the summary number no longer counts.
        prefs.edit().putLong("sum_at", System.currentTimeMillis() - 31 * 60_000L).putString("recent", new JSONArray()
                .put(new JSONObject().put("n", "01055556666").put("t", 1L))
                .put(new JSONObject().put("n", "01055556666").put("t", 2L))
                .put(new JSONObject().put("t", 3L)).toString()).commit();
        AlertDialog d = chooser("번호 없는 요약");
        assertEquals(2, d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(1);
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(typed).getView()).setText("1234-5678");
        CardRegistrationJobTest.click(typed, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("번호를 확인해주세요"));
        assertEquals(1, server.api.memos.size());
    }
}
