package com.solrinor.constants;

/** The bind server. */
public class HttpConstants {
    /** The server's address, a setting: the system property bind.server, else this machine. */
    public static String SERVER = System.getProperty("bind.server", "http://localhost:8090/");

    public static class Paths {
        public static final String checkBindQr = "device/checkBindQr";
        public static final String checkBindSmartLink = "device/checkBindSmartLink";
    }
}
