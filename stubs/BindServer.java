/*
 * STAND-IN for the bind server and for the cameras, which can't be had here. It is not the real
 * server: it keeps which camera came online under which code and who owns each camera, in memory,
 * and answers the app's bind checks from that.
 *
 *   java stubs/BindServer.java [httpPort] [udpPort]      (defaults 8090 and 8091, loopback only)
 *
 * Bind server: POST device/checkBindQr and device/checkBindSmartLink (the app's
 * HttpConstants.Paths) with the form fields uid and code (the others are read and not needed).
 * No uid: FAIL. No camera online under the code: WAIT. A camera bound to nobody is bound to uid:
 * OK. Bound to uid already: REPEAT. Bound to another user: BINDED, with info.initUser that owner.
 *
 * Cameras: a camera that read the QR code reports the code it read with
 *   POST camera/online  code=<code>[&camera=<its id>][&owner=<a user who owns it already>]
 * (a camera's id is its code unless given). A camera that hears the smart link reads the UDP
 * datagrams "ssid\u0001password\u0001code1" on udpPort and comes online under that code.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BindServer {
    /** The camera that came online under each code. */
    private final Map<String, String> cameraOfCode = new HashMap<>();
    /** Each camera's owner; "" for nobody. */
    private final Map<String, String> ownerOfCamera = new HashMap<>();
    private final HttpServer http;
    private final DatagramSocket udp;

    public BindServer(int httpPort, int udpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/device/checkBindQr", this::checkBind);
        http.createContext("/device/checkBindSmartLink", this::checkBind);
        http.createContext("/camera/online", this::cameraOnline);
        udp = new DatagramSocket(udpPort, loopback);
    }

    public static void main(String[] args) throws IOException {
        BindServer server = new BindServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        server.start();
        System.out.println("bind server on http://localhost:" + server.httpPort() + "/, smart link on udp port " + server.udpPort());
    }

    public void start() {
        http.start();
        Thread listener = new Thread(this::hearSmartLink, "smartLinkCamera");
        listener.setDaemon(true);
        listener.start();
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** The first camera to come online under a code keeps it. */
    private synchronized void comeOnline(String code, String camera, String owner) {
        cameraOfCode.putIfAbsent(code, camera);
        camera = cameraOfCode.get(code);
        if (owner != null && !owner.isEmpty()) {
            ownerOfCamera.put(camera, owner);
        } else {
            ownerOfCamera.putIfAbsent(camera, "");
        }
    }

    private synchronized String bind(String uid, String code) {
        if (uid == null || uid.isEmpty()) {
            return reply("FAIL", null);
        }
        String camera = cameraOfCode.get(code);
        if (camera == null) {
            return reply("WAIT", null);
        }
        String owner = ownerOfCamera.get(camera);
        if (owner.isEmpty()) {
            ownerOfCamera.put(camera, uid);
            return reply("OK", null);
        }
        return owner.equals(uid) ? reply("REPEAT", null) : reply("BINDED", owner);
    }

    private void checkBind(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        respond(exchange, bind(form.get("uid"), form.get("code")));
    }

    private void cameraOnline(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String code = form.get("code");
        if (code == null || code.isEmpty()) {
            respond(exchange, reply("FAIL", null));
            return;
        }
        comeOnline(code, form.getOrDefault("camera", code), form.get("owner"));
        respond(exchange, reply("OK", null));
    }

    /** Each datagram is "ssid\u0001password\u0001code1": the code is the third field less its last "1". */
    private void hearSmartLink() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String[] fields = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\u0001");
            if (fields.length == 3 && fields[2].length() > 1) {
                String code = fields[2].substring(0, fields[2].length() - 1);
                comeOnline(code, code, null);
            }
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String reply(String code, String initUser) {
        String json = "{\"code\":\"" + code + "\"";
        if (initUser != null) {
            json += ",\"info\":{\"initUser\":\"" + initUser.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
        return json + "}";
    }

    private static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
