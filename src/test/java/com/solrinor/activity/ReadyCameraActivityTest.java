/*
 * Drives the camera preparation screen through its steps under different channel settings and
 * checks what each Next press shows or starts. Each test opens the screen with an int "type"
 * extra, presses Next, and reads titles, tips, pictures and the tick box. The last step checks
 * that the Wi-Fi entry screen was started with the expected extras, or the QR screen for one
 * channel. Channel flags are static, so every test relies on setUp clearing them first.
 */
package com.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.activity.bind.ReadyCameraActivity;
import com.solrinor.activity.camera.InputWifiInfoActivity;
import com.solrinor.utils.ConfigInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadyCameraActivityTest {
    @Before
    public void setUp() throws Exception {
        // TestHost.start sets every channel back to "" and signs the test user in, so a test that
        // switches a channel does not leak into the next one.
        TestHost.start();
    }

    private ReadyCameraActivity openReady(int type) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        return TestHost.open(ReadyCameraActivity.class, extras);
    }

    /**
     * Checks one step by its title, tip, picture resource and an unticked box, since each new step
     * must clear the tick left by the previous one.
     */
    private void assertStep(ReadyCameraActivity ready, int title, int tip, int picture) {
        assertEquals(ready.getString(title), ((TextView) ready.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(ready.getString(tip), ((TextView) ready.findViewById(R.id.tip_tv)).getText().toString());
        assertEquals(picture, shadowOf(((ImageView) ready.findViewById(R.id.camera_power_img)).getDrawable()).getCreatedFromResId());
        assertFalse(((CheckBox) ready.findViewById(R.id.tip_cb)).isChecked());
    }

    private void assertOpensWifiEntry(ReadyCameraActivity ready) {
        // Robolectric removes the intent it returns here, so a later call sees only activities
        // started after this one.
        Intent next = shadowOf(ready).getNextStartedActivity();
        assertEquals(InputWifiInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i2", next.getStringExtra("type"));
    }

    @Test
    public void plainBuildNextOpensWifiEntry() {
        // With no channel set, type 0 has no preparation steps to show and the first Next goes
        // straight to Wi-Fi entry.
        ReadyCameraActivity ready = openReady(0);
        ready.findViewById(R.id.next_btn).performClick();
        assertOpensWifiEntry(ready);
    }

    @Test
    public void nextechWalksPowerBoostingAndVoiceSteps() {
        TestHost.nextech();
        ReadyCameraActivity ready = openReady(0);
        assertEquals(ready.getString(R.string.camera_power_on), ((TextView) ready.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(ready.getString(R.string.connect_power), ((TextView) ready.findViewById(R.id.tip_b_tv)).getText().toString());
        CheckBox tick = ready.findViewById(R.id.tip_cb);
        // Next stays unclickable until the box is ticked, and ticking turns its background blue.
        assertFalse(ready.findViewById(R.id.next_btn).isClickable());
        tick.setChecked(true);
        assertEquals(ready.getColor(R.color.blue), ((ColorDrawable) ready.findViewById(R.id.next_btn).getBackground()).getColor());
        ready.findViewById(R.id.next_btn).performClick();
        assertStep(ready, R.string.camera_boosting, R.string.camera_boosting_tip, R.mipmap.amera_starts_moving_set2);
        // Moving to a step restores the unticked colour along with the unticked box.
        assertEquals(ready.getColor(R.color.next_unticked), ((ColorDrawable) ready.findViewById(R.id.next_btn).getBackground()).getColor());
        tick.setChecked(true);
        ready.findViewById(R.id.next_btn).performClick();
        assertStep(ready, R.string.voice_sound, R.string.voice_sound_tip, R.mipmap.voice_set3);
        // Two steps are done and still nothing has started: the voice step must be passed before
        // Wi-Fi entry opens.
        assertNull(shadowOf(ready).getNextStartedActivity());
        // The voice step is left without ticking the box.
        ready.findViewById(R.id.next_btn).performClick();
        assertOpensWifiEntry(ready);
    }

    @Test
    public void resetFlowStartsAtStepFourAndGoesToStepThree() {
        TestHost.nextech();
        // Type 1 begins at the reset step instead of power on, then joins the usual path at the
        // voice step.
        ReadyCameraActivity ready = openReady(1);
        assertStep(ready, R.string.reset_camera, R.string.heard_voice_tip, R.mipmap.reset);
        ready.findViewById(R.id.next_btn).performClick();
        assertStep(ready, R.string.voice_sound, R.string.voice_sound_tip, R.mipmap.voice_set3);
        ready.findViewById(R.id.next_btn).performClick();
        assertOpensWifiEntry(ready);
    }

    @Test
    public void uvrm2mGoesStraightToTheQrCode() {
        // This is set directly rather than through TestHost.nextech, so only this channel is on.
        // Its first Next skips Wi-Fi entry and hands fixed name, password and time zone values to
        // the QR screen.
        ConfigInfo.CHANNEL_UVRM2M = "nextech";
        ReadyCameraActivity ready = openReady(0);
        ready.findViewById(R.id.next_btn).performClick();
        Intent next = shadowOf(ready).getNextStartedActivity();
        assertEquals(QrBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s", next.getStringExtra("name"));
        assertEquals("p", next.getStringExtra("pass"));
        assertEquals("GMT+08:00", next.getStringExtra("timeZone"));
    }
}
