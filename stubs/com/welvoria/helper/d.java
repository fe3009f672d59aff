package com.welvoria.helper;

import android.content.Intent;

/** Stand-in for the sandbox engine's intent helper: hands the intent back as it is. */
public class d {

    public static Intent i(Intent intent) {
        return intent;
    }
}
