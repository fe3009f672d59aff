package com.welvoria.securespaceaccount.utils;

import android.app.Activity;
import android.view.ViewGroup;

public class WindowUtils {

    /** Lets the screen's window fill the display. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
