package com.welvoria.securespaceaccount.upgrade.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnonix.multiaccount.ParallelEngine;
import com.welvoria.securespaceaccount.upgrade.util.LogUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Scanner;

/**
 * Reads the saved app recommendation version file.
 */
public class AppRecommendationVersionJsonParser {

	private static final String TAG = "AppRecommendationVersionJsonParser";

	private static final String VERSION_FILE_NAME = "appclone_cloud_app_recommendation_version.json";

	private static final String KEY_REPORTED_VERSION = "key_reported_app_recommendation_version";

	private static final AppRecommendationVersionJsonParser INSTANCE = new AppRecommendationVersionJsonParser();

	public static AppRecommendationVersionJsonParser getInstance() {
		return INSTANCE;
	}

	/**
	 * Tells whether the saved file's version differs from the last one reported, and keeps it.
	 */
	public boolean isAppRecommendationVersionChanged() {
		Context context = ParallelEngine.context;
		try (Scanner scanner = new Scanner(new File(context.getFilesDir(), VERSION_FILE_NAME), "UTF-8")) {
			String version = new JSONObject(scanner.useDelimiter("\\A").next()).getString("version");
			SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			if (version.equals(prefs.getString(KEY_REPORTED_VERSION, null))) {
				return false;
			}
			prefs.edit().putString(KEY_REPORTED_VERSION, version).apply();
			return true;
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "no readable version file: " + e);
			return false;
		}
	}
}
