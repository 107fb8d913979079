/*
 * Sends posts through ServiceApI to the bind server that TestHost.start runs on loopback, and
 * records each callback as a line in outcomes. A reply the server gives arrives as success with
 * its code. An error status or a refused connection arrives as failure with that status (or -1)
 * and the full URL, and a finished screen gets neither. Each assertion follows the calls at once,
 * so every callback has run by the time doPostRequest returns.
 */
package com.solrinor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceApITest {
    private final List<String> outcomes = new ArrayList<>();
    private final RequestListener listener = new RequestListener() {
        @Override
        public void requestSuccess(String key, String json, String code, Object data) {
            // Success lines are "key code" and failure lines are "key fail status url", so one
            // list comparison checks both kind and order.
            outcomes.add(key + " " + code);
        }

        @Override
        public void requestFail(String key, String url, int code, String msg) {
            outcomes.add(key + " fail " + code + " " + url);
        }
    };

    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void nullFieldGoesEmptyAndTheReplyCodeIsHandedOn() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", null);
        ServiceApI.getInstance().doPostRequest(screen, "t", params, HttpConstants.Paths.checkBindQr, listener);
        // The server answers FAIL only for an absent or empty uid, so this result shows that a
        // null value is sent empty and that a FAIL reply still comes through requestSuccess.
        assertEquals(List.of("t FAIL"), outcomes);
    }

    @Test
    public void errorStatusAndNoAnswerFail() {
        // Taken before SERVER changes, since the failure reports the URL it was sent to.
        String missing = HttpConstants.SERVER + "device/none";
        ServiceApI.getInstance().doPostRequest(screen, "t", Map.of("uid", "u"), "device/none", listener);
        // Nothing listens on port 1, so the connection fails and the code reported is -1; setUp
        // points SERVER back at the bind server before the next test.
        HttpConstants.SERVER = "http://127.0.0.1:1/";
        ServiceApI.getInstance().doPostRequest(screen, "t", Map.of("uid", "u"), "device/none", listener);
        assertEquals(List.of("t fail 404 " + missing, "t fail -1 http://127.0.0.1:1/device/none"), outcomes);
    }

    @Test
    public void aScreenThatHasFinishedHearsNoAnswer() {
        // Both a served reply and a failed connection are dropped once the screen is finishing.
        screen.finish();
        ServiceApI.getInstance().doPostRequest(screen, "t", Map.of("uid", "u"), HttpConstants.Paths.checkBindQr, listener);
        HttpConstants.SERVER = "http://127.0.0.1:1/";
        ServiceApI.getInstance().doPostRequest(screen, "t", Map.of("uid", "u"), HttpConstants.Paths.checkBindQr, listener);
        assertEquals(List.of(), outcomes);
    }
}
