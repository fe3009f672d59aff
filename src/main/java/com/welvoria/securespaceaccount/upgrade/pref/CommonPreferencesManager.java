package com.welvoria.securespaceaccount.upgrade.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnonix.multiaccount.ParallelEngine;

/**
 * Content-Length and Last-Modified of the cloud files last saved.
 */
public class CommonPreferencesManager {

	private static final CommonPreferencesManager INSTANCE = new CommonPreferencesManager();

	public static CommonPreferencesManager getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return ParallelEngine.context.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
	}

	private long get(String key) {
		return prefs().getLong(key, 0);
	}

	private void set(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public long getLastCheckAppRecommendationModifyTime() {
		return get("last_check_app_recommendation_modify_time");
	}

	public void setLastCheckAppRecommendationModifyTime(long time) {
		set("last_check_app_recommendation_modify_time", time);
	}

	public long getLastCheckAppRecommendationFileLength() {
		return get("last_check_app_recommendation_file_length");
	}

	public void setLastCheckAppRecommendationFileLength(long length) {
		set("last_check_app_recommendation_file_length", length);
	}

	public long getLastCheckAppRecommendationVersionModifyTime() {
		return get("last_check_app_recommendation_version_modify_time");
	}

	public void setLastCheckAppRecommendationVersionModifyTime(long time) {
		set("last_check_app_recommendation_version_modify_time", time);
	}

	public long getLastCheckAppRecommendationVersionFileLength() {
		return get("last_check_app_recommendation_version_file_length");
	}

	public void setLastCheckAppRecommendationVersionFileLength(long length) {
		set("last_check_app_recommendation_version_file_length", length);
	}
}
