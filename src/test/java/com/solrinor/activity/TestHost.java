package com.solrinor.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.smartLink.MySmartLinkUDPSend;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.BindServer;

/** The app's host for the tests: the stand-in, the signed-in user, and moving through screens. */
public final class TestHost {
    public static final String USER = "13800000001";
    private static BindServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private TestHost() {
    }

    /** Starts the stand-in once, points the app's settings at it, and signs USER in. */
    public static void start() throws Exception {
        if (server == null) {
            server = new BindServer(0, 0);
            server.start();
        }
        HttpConstants.SERVER = "http://127.0.0.1:" + server.httpPort() + "/";
        MySmartLinkUDPSend.host = "127.0.0.1";
        MySmartLinkUDPSend.port = server.udpPort();
        ConfigInfo.CHANNEL_AIBIEN = "";
        ConfigInfo.CHANNEL_CHEKOH = "";
        ConfigInfo.CHANNEL_UVRM2M = "";
        ConfigInfo.isPlayTipVoice = false;
        ConfigInfo.isAddDevice = false;
        BaseAppManager.getInstance().exit();
        screens.clear();
        SpUtil.putShareData("userId", USER);
    }

    public static void nextech() {
        ConfigInfo.CHANNEL_AIBIEN = "nextech";
    }

    /** A camera reports the code it read (owner: a user who owns it already, or null). */
    public static void cameraOnline(String code, String camera, String owner) throws Exception {
        String form = "code=" + code + "&camera=" + camera
                + (owner == null ? "" : "&owner=" + URLEncoder.encode(owner, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpConstants.SERVER + "camera/online").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 200);
        connection.disconnect();
    }

    /** What the camera reads from the QR code on the screen, an image of the code alone. */
    public static JSONObject readQr(ImageView qr) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
    }

    /** Lets time pass on the main thread, step by step, until done holds (30 s of real time at most). */
    public static void waitUntil(BooleanSupplier done, Duration step) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            destroyFinished();
            Thread.sleep(20);
        }
    }

    /** Opens a screen with these extras, as Android would. */
    public static <T extends Activity> T open(Class<T> screen, android.os.Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return open(screen, intent);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Opens the screen that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        destroyFinished();
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Android destroys the screens that finished. */
    private static void destroyFinished() {
        screens.removeIf(controller -> {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            }
            return controller.get().isFinishing();
        });
    }
}
