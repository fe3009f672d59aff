package com.welvoria.securespaceaccount.upgrade.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

/**
 * A job that an alarm fires first after getDelayForFirstTime(), then every getInterval(). On a
 * firing the job runs, off the main thread, only when meetTriggerCondition() holds and getInterval()
 * has passed since the time stored under getLastCheckTimeKey(); the run then stores its time.
 */
public abstract class BaseRegularTask extends BroadcastReceiver {

	private static final String PREFS_NAME = "regular_tasks";

	protected Context mContext;

	private final String mName;

	public BaseRegularTask(Context context, String name) {
		mContext = context;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public abstract long getInterval();

	public abstract long getDelayForFirstTime();

	public abstract String getLastCheckTimeKey();

	public abstract boolean meetTriggerCondition();

	public abstract String getAction();

	public abstract Runnable getJob();

	/** Registers for the task's alarm and sets it. */
	public void schedule() {
		IntentFilter filter = new IntentFilter(getAction());
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(this, filter);
		}
		Intent intent = new Intent(getAction()).setPackage(mContext.getPackageName());
		PendingIntent operation = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + getDelayForFirstTime(), getInterval(), operation);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!meetTriggerCondition() || System.currentTimeMillis() - prefs.getLong(getLastCheckTimeKey(), 0) < getInterval()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				getJob().run();
				prefs.edit().putLong(getLastCheckTimeKey(), System.currentTimeMillis()).apply();
			}
		}).start();
	}
}
