package com.seldevan.scancard.ethio.telecom.items;

/**
 * Holds the text of the line the camera detected last. Written by the detection thread and read
 * on the main thread.
 */
public class CardCodeHolder {
    private static volatile String code = "";

    private CardCodeHolder() {
    }

    public static String get() {
        return code;
    }

    public static void set(String value) {
        code = value == null ? "" : value;
    }
}
