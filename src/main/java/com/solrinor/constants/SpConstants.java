package com.solrinor.constants;

/** Keys of values kept with SpUtil. */
public class SpConstants {
    public static final String expLocalPub = "expLocalPub";
}
