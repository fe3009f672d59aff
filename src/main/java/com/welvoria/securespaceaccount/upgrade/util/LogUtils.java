package com.welvoria.securespaceaccount.upgrade.util;

import android.util.Log;

public class LogUtils {

	public static void LOGD(String tag, String message) {
		Log.d(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}
}
