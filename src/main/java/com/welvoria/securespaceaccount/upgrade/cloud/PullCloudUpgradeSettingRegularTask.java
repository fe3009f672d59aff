/*
 * Schedules a pull of the cloud upgrade setting every 12 hours through BaseRegularTask, with a
 * 1-second first delay, its own last-check preference key and action string, and network
 * availability as its trigger condition.
 */
package com.welvoria.securespaceaccount.upgrade.cloud;

import android.content.Context;

import com.welvoria.securespaceaccount.upgrade.util.LogUtils;
import com.welvoria.securespaceaccount.upgrade.util.NetWorkConnectUtil;

public class PullCloudUpgradeSettingRegularTask extends BaseRegularTask {

	private static final String ACTION_SCHEDULE_PULL_CLOUD_UPGRADE_SETTING = "com.welvoria.securespaceaccount.ACTION_SCHEDULE_PULL_CLOUD_UPGRADE_SETTING";
	private static final String KEY_LAST_PULL_CLOUD_UPGRADE_SETTING = "key_last_pull_cloud_upgrade_setting";
	private static final long PULL_CLOUD_UPGRADE_SETTING_FIRST_DELAY = 1 * 1000;
	/**
	 * 12 * 3600 * 1000 = 43,200,000 ms, the same interval as the pop-up window setting task.
	 */
	private static final long PULL_CLOUD_UPGRADE_SETTING_INTERVAL = 12 * 3600 * 1000; // 12h
	
	public PullCloudUpgradeSettingRegularTask(Context context) {
		super(context, "pull_cloud_upgrade_setting");
	}

	@Override
	public long getInterval() {
		return PULL_CLOUD_UPGRADE_SETTING_INTERVAL;
	}

	@Override
	public long getDelayForFirstTime() {
		return PULL_CLOUD_UPGRADE_SETTING_FIRST_DELAY;
	}

	@Override
	public String getLastCheckTimeKey() {
		return KEY_LAST_PULL_CLOUD_UPGRADE_SETTING;
	}

	@Override
	public boolean meetTriggerCondition() {
		return NetWorkConnectUtil.isNetworkAvailable(mContext);
	}

	@Override
	public String getAction() {
		return ACTION_SCHEDULE_PULL_CLOUD_UPGRADE_SETTING;
	}

	@Override
	public Runnable getJob() {
		return new Runnable() {
			@Override
			public void run() {
				LogUtils.LOGW("RegularTask", "task=" + getName() + " executing");
				// Each run creates a fresh PullCloudUpgradeSettingTask rather than reusing one.
				new PullCloudUpgradeSettingTask(mContext).pull();
			}
		};
	}

}
