package com.solrinor.activity;

import static org.junit.Assert.assertEquals;

import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
            outcomes.add(key + " " + code);
        }

        @Override
        public void requestFail(String key, String url, int code, String msg) {
            outcomes.add(key + " fail " + code + " " + url);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @Test
    public void nullFieldGoesEmptyAndTheReplyCodeIsHandedOn() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", null);
        ServiceApI.getInstance().doPostRequest(null, "t", params, HttpConstants.Paths.checkBindQr, listener);
        assertEquals(List.of("t FAIL"), outcomes);
    }

    @Test
    public void errorStatusAndNoAnswerFail() {
        String missing = HttpConstants.SERVER + "device/none";
        ServiceApI.getInstance().doPostRequest(null, "t", Map.of("uid", "u"), "device/none", listener);
        HttpConstants.SERVER = "http://127.0.0.1:1/";
        ServiceApI.getInstance().doPostRequest(null, "t", Map.of("uid", "u"), "device/none", listener);
        assertEquals(List.of("t fail 404 " + missing, "t fail -1 http://127.0.0.1:1/device/none"), outcomes);
    }
}
