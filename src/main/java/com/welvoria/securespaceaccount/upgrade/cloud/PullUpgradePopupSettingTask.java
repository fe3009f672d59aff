package com.welvoria.securespaceaccount.upgrade.cloud;

import android.content.Context;

/**
 * Downloads the upgrade popup window setting and overwrites the saved file.
 */
public class PullUpgradePopupSettingTask extends PullCloudFeatureConfigTask {

	public PullUpgradePopupSettingTask(Context context) {
		super(context, CloudSettingConfigManager.getInstance().getCloudUpgradePopupSettingUrl(), "appclone_cloud_upgrade_popup_setting.json");
	}
}
