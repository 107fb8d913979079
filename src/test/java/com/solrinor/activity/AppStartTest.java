/*
 * Drives the QR flow from the launcher. It checks that the manifest's launch intent points at
 * ReadyCameraActivity, then steps through InputWifiInfoActivity and QrBindActivity and reads the
 * QR image back as JSON. It reports a camera online with the code the image carries. Last it
 * checks that the success screen opens with type q2, that the Wi-Fi was saved, and that the first
 * screen is finishing.
 */
package com.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.solrinor.BaseApplication;
import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.activity.bind.ReadyCameraActivity;
import com.solrinor.activity.camera.BindSucceedActivity;
import com.solrinor.activity.camera.InputWifiInfoActivity;
import com.solrinor.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as Android does, from its manifest, against the stand-in, and adds a camera by
 * QR code: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @Test
    public void launcherAddsACameraByQrCode() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ReadyCameraActivity.class.getName(), launch.getComponent().getClassName());
        Activity ready = TestHost.open(ReadyCameraActivity.class, launch);

        ready.findViewById(R.id.next_btn).performClick();
        InputWifiInfoActivity input = TestHost.follow(ready);
        ((EditText) input.findViewById(R.id.wifi_name_et)).setText("home");
        ((EditText) input.findViewById(R.id.wifi_pass_et)).setText("pw\"1");
        input.findViewById(R.id.next_btn).performClick();
        QrBindActivity qr = TestHost.follow(input);

        JSONObject read = TestHost.readQr((ImageView) qr.findViewById(R.id.qr_img));
        assertEquals("home", read.getString("s"));
        assertEquals("pw\"1", read.getString("p"));
        // No owner is passed for the camera, and the flow then goes on to success.
        TestHost.cameraOnline(read.getString("c"), "cam-start", null);
        // The server is polled in the background, so the test waits for QrBindActivity to finish
        // rather than asserting at once.
        TestHost.waitUntil(qr::isFinishing, Duration.ofMillis(200));

        BindSucceedActivity succeed = TestHost.follow(qr);
        // QrBindActivity hands on q2 whatever type it received, as QrBindActivityTest also shows
        // starting from i2.
        assertEquals("q2", succeed.getIntent().getStringExtra("type"));
        assertEquals("home", SpUtil.getShareData("wifiName"));
        assertEquals("pw\"1", SpUtil.getShareData("wifiPass"));
        // The first screen finishing shows that reaching success closes the screens opened earlier
        // in the flow.
        assertTrue(ready.isFinishing());
    }
}
