/*
 * Schedules a daily pull of the cloud feature config by giving BaseRegularTask a 24-hour interval,
 * a 1-second first delay, its own last-check preference key and action string, and network
 * availability as its trigger condition.
 */
package com.welvoria.securespaceaccount.upgrade.cloud;

import android.content.Context;

import com.welvoria.securespaceaccount.upgrade.util.LogUtils;
import com.welvoria.securespaceaccount.upgrade.util.NetWorkConnectUtil;

public class PullCloudFeatureConfigRegularTask extends BaseRegularTask {

	private static final String ACTION_SCHEDULE_PULL_CLOUD_FEATURE_CONFIG = "com.welvoria.securespaceaccount.ACTION_SCHEDULE_PULL_CLOUD_FEATURE_CONFIG";
	private static final String KEY_LAST_PULL_CLOUD_FEATURE_CONFIG = "key_last_pull_cloud_feature_config";
	private static final long PULL_CLOUD_FEATURE_CONFIG_FIRST_DELAY = 1 * 1000;
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms.
	 */
	private static final long PULL_CLOUD_FEATURE_CONFIG_INTERVAL = 24 * 3600 * 1000; // 24h
	
	public PullCloudFeatureConfigRegularTask(Context context) {
		super(context, "pull_cloud_feature_config");
	}

	@Override
	public long getInterval() {
		return PULL_CLOUD_FEATURE_CONFIG_INTERVAL;
	}

	@Override
	public long getDelayForFirstTime() {
		return PULL_CLOUD_FEATURE_CONFIG_FIRST_DELAY;
	}

	@Override
	public String getLastCheckTimeKey() {
		return KEY_LAST_PULL_CLOUD_FEATURE_CONFIG;
	}

	@Override
	public boolean meetTriggerCondition() {
		return NetWorkConnectUtil.isNetworkAvailable(mContext);
	}

	@Override
	public String getAction() {
		return ACTION_SCHEDULE_PULL_CLOUD_FEATURE_CONFIG;
	}

	@Override
	public Runnable getJob() {
		return new Runnable() {
			@Override
			public void run() {
				LogUtils.LOGW("RegularTask", "task=" + getName() + " executing");
				// Each run builds a new PullCloudFeatureConfigTask, whose constructor reads the
				// feature config URL from CloudSettingConfigManager at that moment.
				new PullCloudFeatureConfigTask(mContext).pull();
			}
		};
	}

}
