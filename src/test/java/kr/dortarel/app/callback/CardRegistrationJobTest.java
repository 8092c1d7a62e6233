package kr.dortarel.app.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import app.card.CardImageUtils;
import app.prisaren.MemoRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import kr.dortarel.app.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Business card registration (CardActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardRegistrationJobTest {
    @Rule public TestServer server = new TestServer();
    Application app = RuntimeEnvironment.getApplication();

    static void waitUntil(BooleanSupplier done) throws Exception {
        MemoScreenJobTest.waitUntil(done::getAsBoolean);
    }

    static void writeJpeg(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog nextDialog(AlertDialog before) throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void galleryImages_eachUploaded_noPhoneAsksNumber_failureMovesOn_countToast() throws Exception {
        CardActivity a = Robolectric.buildActivity(CardActivity.class).setup().get();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        click(choice, AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7722, pick.requestCode);
        File jpg = new File(app.getCacheDir(), "card1.jpg");
        writeJpeg(new FileOutputStream(jpg));
        ClipData clip = ClipData.newRawUri("cards", Uri.fromFile(jpg));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        // The stand-in reads no number from the image: the screen asks for it and uploads again.
        AlertDialog ask = nextDialog(choice);
        ((EditText) shadowOf(ask).getView()).setText("010-2222-3333");
        click(ask, AlertDialog.BUTTON_POSITIVE);
        waitUntil(a::isFinishing);
        String key = MemoRepository.memoKey("01022223333");
        assertTrue(server.api.cards.containsKey(key));
        assertNotNull(CardImageUtils.findCard(app, key));
        assertTrue(ShadowToast.showedToast("사진을 읽지 못했어요"));
        assertEquals("📇 명함 1장 등록했어요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraShotsOneAfterAnother_skipWithoutNumber_cancelEnds() throws Exception {
        CardActivity a = Robolectric.buildActivity(CardActivity.class).setup().get();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        click(choice, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        // The camera app writes the photo to the Uri it was given.
        writeJpeg(app.getContentResolver().openOutputStream((Uri) shot.intent.getParcelableExtra("output")));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        click(nextDialog(choice), AlertDialog.BUTTON_NEGATIVE);

        ShadowActivity.IntentForResult again = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7721, again.requestCode);
        assertTrue(server.api.cards.isEmpty());
        shadowOf(a).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedUpload_showsTheServersError_andMovesOn() throws Exception {
        MemoRepository.getPrefs(app).edit().putString("token", "unknown").commit();
        CardActivity a = Robolectric.buildActivity(CardActivity.class).setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        File jpg = new File(app.getCacheDir(), "card2.jpg");
        writeJpeg(new FileOutputStream(jpg));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        waitUntil(a::isFinishing);
        assertTrue(ShadowToast.showedToast("등록하지 못했어요 (auth)"));
    }
}
