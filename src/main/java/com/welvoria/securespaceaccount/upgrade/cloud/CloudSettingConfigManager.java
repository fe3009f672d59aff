package com.welvoria.securespaceaccount.upgrade.cloud;

import com.calnonix.multiaccount.ParallelEngine;
import com.welvoria.securespaceaccount.R;

/**
 * The addresses of the cloud files, made from one setting: the cloud server's base URL.
 */
public class CloudSettingConfigManager {

	private static final CloudSettingConfigManager INSTANCE = new CloudSettingConfigManager();

	public static CloudSettingConfigManager getInstance() {
		return INSTANCE;
	}

	private String url(String fileName) {
		return ParallelEngine.context.getString(R.string.cloud_base_url) + fileName;
	}

	public String getCloudFeatureConfigUrl() {
		return url("feature_config.json");
	}

	public String getCloudUpgradeSettingUrl() {
		return url("upgrade_setting.json");
	}

	public String getCloudUpgradePopupSettingUrl() {
		return url("upgrade_popup_setting.json");
	}

	public String getCloudAppRecommendationVersionUrl() {
		return url("app_recommendation_version.json");
	}

	public String getCloudAppRecommendationUrl() {
		return url("app_recommendation.json");
	}
}
