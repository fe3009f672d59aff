package com.welvoria.securespaceaccount.utils;

public class AppConfig {

    /** Turns on the screens' debug logging. */
    public static final boolean DEBUG = false;
}
