package com.welvoria.securespaceaccount.upgrade.cloud;

import android.content.Context;

/**
 * Downloads the upgrade setting and overwrites the saved file.
 */
public class PullCloudUpgradeSettingTask extends PullCloudFeatureConfigTask {

	public PullCloudUpgradeSettingTask(Context context) {
		super(context, CloudSettingConfigManager.getInstance().getCloudUpgradeSettingUrl(), "appclone_cloud_upgrade_setting.json");
	}
}
