/*
 * Fills the Wi-Fi entry screen from saved preferences, refuses an empty name, and follows its link
 * into the network check, whose demo picture depends on the channel. The entry is opened with the
 * same string type "i2" that the preparation screen sends. Its Next passes type, name, password
 * and a time zone on to the QR screen.
 */
package com.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinor.activity.bind.CheckWifiActivity;
import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.activity.camera.InputWifiInfoActivity;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Wi-Fi entry and the network check it links to. */
@RunWith(RobolectricTestRunner.class)
public class WifiEntryTest {
    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    private InputWifiInfoActivity openInput() {
        Bundle extras = new Bundle();
        extras.putString("type", "i2");
        return TestHost.open(InputWifiInfoActivity.class, extras);
    }

    @Test
    public void savedWifiIsFilledAndHandedToTheQrScreen() {
        SpUtil.putShareData("wifiName", "home");
        SpUtil.putShareData("wifiPass", "pw");
        InputWifiInfoActivity input = openInput();
        // The fields come from the wifiName and wifiPass preferences saved just before the screen
        // opens.
        assertEquals("home", ((EditText) input.findViewById(R.id.wifi_name_et)).getText().toString());
        assertEquals("pw", ((EditText) input.findViewById(R.id.wifi_pass_et)).getText().toString());
        input.findViewById(R.id.next_btn).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(QrBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i2", next.getStringExtra("type"));
        assertEquals("home", next.getStringExtra("name"));
        assertEquals("pw", next.getStringExtra("pass"));
        // The zone follows the machine running the test, so only its GMT±hh:mm form is checked.
        assertTrue(next.getStringExtra("timeZone").matches("GMT[+-]\\d\\d:\\d\\d"));
    }

    @Test
    public void emptyWifiNameIsRefused() {
        // No Wi-Fi name is saved in this test, so the name field opens empty.
        InputWifiInfoActivity input = openInput();
        input.findViewById(R.id.next_btn).performClick();
        assertEquals(input.getString(R.string.input_wifi_name), ShadowToast.getTextOfLatestToast());
        // A refused entry shows the toast and starts no screen.
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void linkOpensTheNetworkCheck() throws Exception {
        InputWifiInfoActivity input = openInput();
        input.findViewById(R.id.check_wifi_tv).performClick();
        // follow opens the started screen from its intent as Android would, so the check screen is
        // built with the real extras.
        CheckWifiActivity check = TestHost.follow(input);
        assertEquals(check.getString(R.string.check_wifi), ((TextView) check.findViewById(R.id.title_tv)).getText().toString());
        // With no channel set the demo picture stays hidden.
        assertEquals(View.GONE, check.findViewById(R.id.wifi_demo_img).getVisibility());
    }

    @Test
    public void networkCheckShowsTheDemoOnNextech() {
        TestHost.nextech();
        // The cast picks the Bundle overload of open, since a bare null would match both it and
        // the Intent one.
        CheckWifiActivity check = TestHost.open(CheckWifiActivity.class, (Bundle) null);
        assertEquals(View.VISIBLE, check.findViewById(R.id.wifi_demo_img).getVisibility());
    }
}
