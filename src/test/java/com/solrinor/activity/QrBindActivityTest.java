/*
 * Covers QrBindActivity, which shows the Wi-Fi and a bind code as a QR image and watches the
 * server for that code and for a separate smartCode. Each test opens the screen with type i2,
 * Wi-Fi home and pw, and GMT+01:00, then checks where an answer leads. The cases are success for
 * this user's camera or through the smart link alone, a dialog naming another owner, retries after
 * failed polls, no smart link running after an early exit, and the delayed tip sound. They also
 * cover the smart pairing offer after two minutes and the checkbox that enables Next.
 */
package com.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.activity.bind.TipActivity;
import com.solrinor.activity.camera.BindDeviceNewActivity;
import com.solrinor.activity.camera.BindSucceedActivity;
import com.solrinor.constants.HttpConstants;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class QrBindActivityTest {
    /**
     * Differs from TestHost.USER, so a camera reported with this owner counts as another user's.
     */
    private static final String OWNER = "13900000000";

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    private Intent qrIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), QrBindActivity.class)
                .putExtra("type", "i2").putExtra("name", "home").putExtra("pass", "pw").putExtra("timeZone", "GMT+01:00");
    }

    private QrBindActivity openQr() {
        return TestHost.open(QrBindActivity.class, qrIntent());
    }

    private String qrCode(QrBindActivity qr) throws Exception {
        // The QR payload is JSON: key c holds the bind code a camera would report, as s and p hold
        // the Wi-Fi name and password.
        return TestHost.readQr((ImageView) qr.findViewById(R.id.qr_img)).getString("c");
    }

    @Test
    public void cameraOfThisUserAnswersRepeatAndReachesSuccess() throws Exception {
        QrBindActivity qr = openQr();
        // A camera owned by TestHost.USER counts as this user's, so the flow moves on to
        // BindSucceedActivity and saves the Wi-Fi.
        TestHost.cameraOnline(qrCode(qr), "cam-mine", TestHost.USER);
        TestHost.waitUntil(qr::isFinishing, Duration.ofMillis(200));
        assertEquals(BindSucceedActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        assertEquals("home", SpUtil.getShareData("wifiName"));
    }

    private void assertOwnerDialogClosesFlow(QrBindActivity qr) throws Exception {
        // The dialog appears only after a background poll returns, so the test waits until it
        // exists and is showing.
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText().toString().contains(OWNER));
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(qr.isFinishing());
    }

    @Test
    public void cameraOfAnotherUserShowsItsOwner() throws Exception {
        QrBindActivity qr = openQr();
        TestHost.cameraOnline(qrCode(qr), "cam-other", OWNER);
        assertOwnerDialogClosesFlow(qr);
    }

    @Test
    public void smartLinkPollAlsoNamesTheOwner() throws Exception {
        QrBindActivity qr = openQr();
        // smartCode is private and is read by reflection; reporting the camera under it shows that
        // the smart-link check names the owner just as the QR check does.
        TestHost.cameraOnline(ReflectionHelpers.getField(qr, "smartCode"), "cam-other-link", OWNER);
        assertOwnerDialogClosesFlow(qr);
    }

    @Test
    public void smartLinkAloneReachesSuccess() throws Exception {
        QrBindActivity qr = openQr();
        // No camera is reported here, yet the screen finishes, handing on type q2 and saving the
        // password.
        TestHost.waitUntil(qr::isFinishing, Duration.ofMillis(500));
        assertEquals("q2", shadowOf(qr).getNextStartedActivity().getStringExtra("type"));
        assertEquals("pw", SpUtil.getShareData("wifiPass"));
    }

    @Test
    public void aFailedPollIsTriedAgain() throws Exception {
        String server = HttpConstants.SERVER;
        // Polls fail while SERVER points at a refusing port. After 6 s of looper time and 500 ms
        // of real time the address is restored, and the screen still has to finish, so failed
        // polls are retried.
        HttpConstants.SERVER = "http://127.0.0.1:1/";
        QrBindActivity qr = openQr();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        HttpConstants.SERVER = server;
        TestHost.waitUntil(qr::isFinishing, Duration.ofMillis(500));
    }

    @Test
    public void leavingAtOnceStartsNoSmartLink() {
        // setup runs the screen through resume, and it is destroyed before any looper time passes.
        // After 6 s more, the sender's running flag must still be false, so nothing scheduled
        // before the destroy starts the smart link.
        ActivityController<QrBindActivity> controller = Robolectric.buildActivity(QrBindActivity.class, qrIntent()).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(controller.get(), "mySmartLink"), "running"));
    }

    @Test
    public void tipSoundPlaysAfterHalfASecond() {
        ConfigInfo.isPlayTipVoice = true;
        // Gives the raw tip sound a 500 ms duration so that ShadowMediaPlayer can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.solrinor.activity/" + R.raw.qr_bind_tip),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
        openQr();
        // At 400 ms no player has been created; 100 ms later one exists and is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(null, player.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.get().isPlaying());
    }

    @Test
    public void plainBuildOffersSmartPairingAfterTwoMinutes() throws Exception {
        QrBindActivity qr = openQr();
        View goToSmart = qr.findViewById(R.id.goToSmart_ll);
        // At 119 s the smart pairing link is hidden and by 125 s it is shown. Clicking it opens
        // BindDeviceNewActivity with the same Wi-Fi and time zone and finishes this screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(View.GONE, goToSmart.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, goToSmart.getVisibility());
        goToSmart.performClick();
        BindDeviceNewActivity smart = TestHost.follow(qr);
        assertEquals("home", smart.getIntent().getStringExtra("name"));
        assertEquals("pw", smart.getIntent().getStringExtra("pass"));
        assertEquals("GMT+01:00", smart.getIntent().getStringExtra("timeZone"));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void nextechTickRestylesNextWhichOpensSuccess() throws Exception {
        TestHost.nextech();
        QrBindActivity qr = openQr();
        assertEquals(qr.getString(R.string.scan_qr), ((TextView) qr.findViewById(R.id.tip1_tv)).getText().toString());
        Button next = qr.findViewById(R.id.next_btn);
        ((CheckBox) qr.findViewById(R.id.tip_cb)).setChecked(true);
        assertEquals(qr.getColor(R.color.blue), ((ColorDrawable) next.getBackground()).getColor());
        ((CheckBox) qr.findViewById(R.id.tip_cb)).setChecked(false);
        assertEquals(qr.getColor(R.color.next_unticked), ((ColorDrawable) next.getBackground()).getColor());

        qr.findViewById(R.id.check_tv).performClick();
        assertEquals(TipActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        next.performClick();
        // Next hands BindSucceedActivity type q2, the user id, the QR code as provingNumber, the
        // time zone and a six-character smartCode. It also saves the Wi-Fi and finishes the
        // screen.
        Bundle extras = shadowOf(qr).getNextStartedActivity().getExtras();
        assertEquals("q2", extras.getString("type"));
        assertEquals(TestHost.USER, extras.getString("uid"));
        assertEquals(qrCode(qr), extras.getString("provingNumber"));
        assertEquals("GMT+01:00", extras.getString("timeZoneId"));
        assertEquals(6, extras.getString("smartCode").length());
        assertEquals("home", SpUtil.getShareData("wifiName"));
        assertTrue(qr.isFinishing());
    }
}
