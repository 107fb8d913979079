package com.solrinor.smartLink;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Smart link: sends the Wi-Fi info by UDP, again and again, until it is stopped, so that a camera
 * that is not yet on the network hears it.
 */
public class MySmartLinkUDPSend {
    /** Where the datagrams go, settings: the system properties smartLink.host and smartLink.port. */
    public static String host = System.getProperty("smartLink.host", "255.255.255.255");
    public static int port = Integer.getInteger("smartLink.port", 8091);
    private static final long INTERVAL_MS = 200;

    private final byte[] data;
    private volatile boolean running;

    public MySmartLinkUDPSend(String info) {
        data = info.getBytes(StandardCharsets.UTF_8);
    }

    public void startSmartLink() {
        if (running) {
            return;
        }
        running = true;
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
                while (running) {
                    socket.send(packet);
                    Thread.sleep(INTERVAL_MS);
                }
            } catch (IOException | InterruptedException e) {
                running = false;
            }
        }, "smartLink").start();
    }

    public void stopSmartLink() {
        running = false;
    }
}
