/*
 * Exercises BindSucceedActivity's countdown and its checks with the server on Robolectric's main
 * looper, where time moves only when tick or idleFor advance it. The test registers itself on
 * EventBus to record the code of each EventCenter posted. It opens the success screen with fixed
 * extras and an optional provingNumber. The cases cover the plain countdown, the shortened count
 * after TestHost.nextech(), retries after a failed check, smart pairing, the help links when no
 * camera answers, the INFO_NAME build that counts from two, and a camera owned by someone else.
 */
package com.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrinor.activity.bind.ReadyCameraActivity;
import com.solrinor.activity.bind.TipActivity;
import com.solrinor.activity.camera.BindDeviceNewActivity;
import com.solrinor.activity.camera.BindSucceedActivity;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ConfigInfo;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindSucceedActivityTest {
    /**
     * Filled on the main thread by onEventMainThread, so asserting List.of(1) checks that exactly
     * one event, with code 1, was posted.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // Registering here and unregistering in tearDown keeps one test's events out of the next
        // test's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its name and runs it on the main looper, so events are
     * recorded only as looper time is advanced.
     */
    public void onEventMainThread(EventCenter event) {
        events.add(event.getEventCode());
    }

    /**
     * openSucceed(null) is used where no camera has been reported for a provingNumber.
     */
    private BindSucceedActivity openSucceed(String provingNumber) {
        Bundle extras = new Bundle();
        extras.putString("type", "q2");
        extras.putString("uid", TestHost.USER);
        extras.putString("provingNumber", provingNumber);
        extras.putString("timeZoneId", "GMT+01:00");
        return TestHost.open(BindSucceedActivity.class, extras);
    }

    private String countdown(Activity succeed) {
        return ((TextView) succeed.findViewById(R.id.countdownTxt)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task that falls
     * due in that span.
     */
    private void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownFromTenThenAddsPostsEventOneAndCloses() throws Exception {
        BindSucceedActivity succeed = openSucceed(null);
        // The count shows 10 at once and reaches 0, but the screen finishes only on a later tick,
        // when it also sets isAddDevice and posts event 1.
        assertEquals(succeed.getString(R.string.bind_device_count_down, "10"), countdown(succeed));
        String zero = succeed.getString(R.string.bind_device_count_down, "0");
        TestHost.waitUntil(() -> countdown(succeed).equals(zero), Duration.ofMillis(100));
        assertFalse(succeed.isFinishing());
        tick(2);
        assertTrue(ConfigInfo.isAddDevice);
        assertEquals(List.of(1), events);
        assertTrue(succeed.isFinishing());
    }

    @Test
    public void nextechOkCutsTheCountToFive() throws Exception {
        TestHost.nextech();
        // With a camera already reported for 5001, the check succeeds and the count drops to 5;
        // 1.1 s later it shows 4.
        TestHost.cameraOnline("5001", "cam-5001", null);
        BindSucceedActivity succeed = openSucceed("5001");
        assertEquals(View.VISIBLE, succeed.findViewById(R.id.deviceImg2).getVisibility());
        String five = succeed.getString(R.string.bind_device_count_down, "5");
        TestHost.waitUntil(() -> countdown(succeed).equals(five), Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(succeed.getString(R.string.bind_device_count_down, "4"), countdown(succeed));
        tick(6);
        assertTrue(ConfigInfo.isAddDevice);
        assertEquals(List.of(1), events);
        assertTrue(succeed.isFinishing());
    }

    @Test
    public void nextechCheckThatFailsIsTriedAgain() throws Exception {
        TestHost.nextech();
        String server = HttpConstants.SERVER;
        // Port 1 on the loopback is expected to refuse connections, so the first checks fail.
        // Restoring SERVER after 500 ms shows that the screen keeps checking until the camera is
        // found.
        HttpConstants.SERVER = "http://127.0.0.1:1/";
        BindSucceedActivity succeed = openSucceed("5005");
        Thread.sleep(500);
        HttpConstants.SERVER = server;
        TestHost.cameraOnline("5005", "cam-5005", null);
        TestHost.waitUntil(succeed::isFinishing, Duration.ofMillis(500));
        assertTrue(ConfigInfo.isAddDevice);
    }

    @Test
    public void smartPairingBindsThroughTheLinkAlone() throws Exception {
        TestHost.nextech();
        Bundle extras = new Bundle();
        extras.putString("type", "i2");
        extras.putString("name", "home");
        extras.putString("pass", "pw");
        extras.putString("timeZone", "GMT+01:00");
        // Smart pairing hands BindSucceedActivity a smartCode and no provingNumber, and no
        // cameraOnline call is made, yet the screen still completes the bind.
        BindDeviceNewActivity smart = TestHost.open(BindDeviceNewActivity.class, extras);
        smart.findViewById(R.id.next_btn).performClick();
        BindSucceedActivity succeed = TestHost.follow(smart);
        TestHost.waitUntil(succeed::isFinishing, Duration.ofMillis(500));
        assertTrue(ConfigInfo.isAddDevice);
    }

    @Test
    public void nextechWithoutOkOffersHelpWhoseLinksRestartOrClose() {
        TestHost.nextech();
        // No camera is reported for 5002 or 5003. After 115 s the help link is still hidden; by
        // 125 s it is shown and no device was added.
        BindSucceedActivity restart = openSucceed("5002");
        BindSucceedActivity close = openSucceed("5003");
        tick(115);
        View check = restart.findViewById(R.id.check_tv);
        assertEquals(View.GONE, check.getVisibility());
        tick(10);
        assertFalse(ConfigInfo.isAddDevice);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        Intent help = shadowOf(restart).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("type", 0));

        // Result code 2 from TipActivity makes the screen open ReadyCameraActivity with type 1 and
        // finish, while RESULT_OK on the other screen only finishes it.
        shadowOf(restart).receiveResult(help, 2, null);
        Intent ready = shadowOf(restart).getNextStartedActivity();
        assertEquals(ReadyCameraActivity.class.getName(), ready.getComponent().getClassName());
        assertEquals(1, ready.getIntExtra("type", 0));
        assertTrue(restart.isFinishing());

        close.findViewById(R.id.check_tv).performClick();
        shadowOf(close).receiveResult(shadowOf(close).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(close.isFinishing());
    }

    @Test
    public void testNetworkBuildCountsFromTwo() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("INFO_NAME", "solrinor_Network");
        // Patches the package's meta-data so that ConfigInfo.getInfoName returns this INFO_NAME,
        // which makes the count start at 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.solrinor.activity").applicationInfo.metaData = metaData;
        BindSucceedActivity succeed = openSucceed(null);
        assertEquals(succeed.getString(R.string.bind_device_count_down, "2"), countdown(succeed));
    }

    @Test
    public void cameraOfAnotherUserShowsItsOwner() throws Exception {
        // The owner differs from TestHost.USER, so the screen shows a dialog naming that owner,
        // and its ok button closes the screen.
        TestHost.cameraOnline("5004", "cam-5004", "13900000000");
        BindSucceedActivity succeed = openSucceed("5004");
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null, Duration.ofMillis(50));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv)).getText().toString().contains("13900000000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(succeed.isFinishing());
    }
}
