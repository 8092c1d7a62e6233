/*
 * Registers business cards from photos. A start dialog lets the user take pictures or pick gallery
 * images, and each image goes to recognition on a background WebViewTask thread. Gallery results
 * fill pendingUris, which processNextUri drains one image per call while the processing flag is
 * clear. When the queue is empty, camera mode launches the camera again and gallery mode finishes
 * with a toast of savedCount. Any result other than OK ends the flow.
 */
package kr.dortarel.app.callback;

import app.prisaren.ActivityCancelListener;
import app.prisaren.CardDialogClickListener;
import app.prisaren.WebViewTask;

import app.card.CardImageUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import kotlin.collections.ArrayDeque;

import java.util.ArrayList;

public final class CardActivity extends Activity {
    public static final int defaultCode = 0;
    /**
     * The two request codes tell camera and gallery results apart in onActivityResult.
     */
    public final int cameraRequestCode = 7721;
    public final int galleryRequestCode = 7722;
    public final ArrayDeque pendingUris = new ArrayDeque();
    public int savedCount;
    /**
     * Set by recognizeCard; processNextUri does nothing while it is true, so only one recognition
     * starts at a time.
     */
    public boolean processing;
    public boolean useCamera;

    public final void finishWithCount() {
        // The toast appears only when at least one card was saved; with zero the activity simply
        // closes.
        if (savedCount > 0) {
            Toast.makeText(getApplicationContext(), "📇 명함 " + savedCount + "장 등록했어요", Toast.LENGTH_LONG).show();
        }
        finish();
    }

    public final void processNextUri() {
        if (processing) {
            return;
        }
        ArrayDeque pendingUris = this.pendingUris;
        Uri uri = pendingUris.isEmpty() ? null : (Uri) pendingUris.removeFirst();
        if (uri == null) {
            // In camera mode an empty queue means capture the next card, so photos continue until
            // a result other than OK arrives.
            if (useCamera) {
                CardImageUtils.launchCameraCapture(this, cameraRequestCode);
                return;
            } else {
                finishWithCount();
                return;
            }
        }
        recognizeCard(uri, null, null);
    }

    public final void recognizeCard(Uri uri, String text, byte[] imageBytes) {
        processing = true;
        Context applicationContext = getApplicationContext();
        Toast.makeText(applicationContext, "📇 AI가 명함을 읽는 중…", Toast.LENGTH_SHORT).show();
        new Thread(new WebViewTask(imageBytes, uri, applicationContext, text, this, 0)).start();
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ClipData clipData;
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as a cancel, ends the flow and reports the
        // count so far.
        if (resultCode != RESULT_OK) {
            finishWithCount();
        } else if (requestCode == cameraRequestCode) {
            // A camera capture reaches the task with no URI, text or bytes, only this activity and
            // the application context.
            recognizeCard(null, null, null);
        } else if (requestCode == galleryRequestCode) {
            ArrayList uris = new ArrayList();
            if (intent != null) {
                clipData = intent.getClipData();
            } else {
                clipData = null;
            }
            // Multi-select results arrive as ClipData and a single pick may come only through
            // getData, so both are checked; null URIs are skipped.
            if (clipData != null) {
                int itemCount = clipData.getItemCount();
                for (int index = 0; index < itemCount; index++) {
                    Uri uri = clipData.getItemAt(index).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            } else if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    uris.add(data);
                }
            }
            // An empty selection leaves the queue empty, so processNextUri finishes or reopens the
            // camera.
            pendingUris.addAll(uris);
            processNextUri();
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the activity is recreated from saved state, the start dialog is not shown again.
        if (bundle != null) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("📇 명함 등록").setMessage("AI가 명함의 이름·회사·전화번호를 읽어서 등록해요. 그 고객이 전화하면 받기 전에 명함이 떠요.").setPositiveButton("📷 찍기 (여러 장 연속)", new CardDialogClickListener(this, 0)).setNegativeButton("🖼 사진 고르기", new CardDialogClickListener(this, 1)).setOnCancelListener(new ActivityCancelListener(this, 2)).show();
    }
}
