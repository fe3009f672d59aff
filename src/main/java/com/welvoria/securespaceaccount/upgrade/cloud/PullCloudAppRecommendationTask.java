/*
 * Downloads the cloud app-recommendation JSON into the app's files directory, but only after a
 * separate version file reports a change. pull() first calls isVersionChanged(). That method
 * fetches the version file and saves it when its HTTP length or Last-Modified time differs from
 * the pair stored in CommonPreferencesManager, then asks AppRecommendationVersionJsonParser
 * whether the version changed. Only on true does pull() fetch the main file under the same rule.
 * Both downloads go through saveFileFromInput, which writes a .tmp file and renames it over the
 * target, and the stored length and time change only when that returns true.
 */
package com.welvoria.securespaceaccount.upgrade.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.welvoria.securespaceaccount.upgrade.pref.CommonPreferencesManager;
import com.welvoria.securespaceaccount.upgrade.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PullCloudAppRecommendationTask {
	
	private static final String					TAG									= "PullCloudAppRecommendationTask";

	private static final String					CLOUD_APP_RECOMMENDATION_VERSION_SAVE_FILE_NAME = "appclone_cloud_app_recommendation_version.json";
	
	private static final String					CLOUD_APP_RECOMMENDATION_SAVE_FILE_NAME = "appclone_cloud_app_recommendation.json";
	
	private Context								mContext;
	
	private String								versionUrl							= null;
	
	private String								upgradeUrl							= null;
	
	public PullCloudAppRecommendationTask(Context context) {
		mContext = context;
		// Both URLs are read once here, so a later change in CloudSettingConfigManager reaches
		// only tasks built after it.
		versionUrl = CloudSettingConfigManager.getInstance().getCloudAppRecommendationVersionUrl();
		upgradeUrl = CloudSettingConfigManager.getInstance().getCloudAppRecommendationUrl();
	}
	
	public void pull() {
		LogUtils.LOGD(TAG, "start do the pull cloud app recommendation task.");
		try {
			// An empty version URL, a failed version request or an unchanged version ends the task
			// before the main URL is touched.
			if (isVersionChanged()) {
				if (upgradeUrl == null || TextUtils.isEmpty(upgradeUrl)) {
					LogUtils.LOGD(TAG, "upgrade URL is null, exit...");
				} else {
					URL url = new URL(upgradeUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Connect and read each give up after 30 seconds, and a timeout arrives as an
					// IOException caught below.
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30 * 1000);
					int responseCode = conn.getResponseCode();
					// Any status other than 200 skips both the download and the stored values.
					if (responseCode == 200) {
						// This is the pair recorded by the last successful save of the main file,
						// kept apart from the version file's pair.
						long lastModifyTime = CommonPreferencesManager.getInstance().getLastCheckAppRecommendationModifyTime();
						long lastContentLength = CommonPreferencesManager.getInstance().getLastCheckAppRecommendationFileLength();
						
						long modifyTime = conn.getLastModified();
						long contentLength = conn.getContentLength();
						// getLastModified gives 0 when the response has no Last-Modified header,
						// and the current time put in its place differs from the stored value, so
						// such a file is fetched again on every run.
						if (modifyTime == 0) {
							modifyTime = System.currentTimeMillis();
						}
						
						// Either value differing is enough: a stored length of 2048 against a new
						// length of 2100 downloads even when the times match.
						if (contentLength != lastContentLength || modifyTime != lastModifyTime) {
							InputStream is = conn.getInputStream();
							if (saveFileFromInput(mContext.getFilesDir().getAbsolutePath(), CLOUD_APP_RECOMMENDATION_SAVE_FILE_NAME, is, contentLength)) {
								// record
								CommonPreferencesManager.getInstance().setLastCheckAppRecommendationModifyTime(modifyTime);
								// The stored length and time are written only once the file is
								// saved.
								CommonPreferencesManager.getInstance().setLastCheckAppRecommendationFileLength(contentLength);
							}
						}
						LogUtils.LOGD(TAG, "pull the cloud app recommendation task done.");
					}
					// Runs after any download has already read the stream to its end.
					conn.disconnect();
				}

			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private File createFile(String pathAndFileName) {
		File file = new File(pathAndFileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	private File createDir(String dirPathName) {
		File file = new File(dirPathName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * Writes the stream to a temporary file beside dirPathName/fileName, creating the directory if
	 * needed, and puts it in place of any earlier file once the whole stream is copied. Returns true
	 * then, or false on any exception, which leaves the earlier file as it was.
	 */
	private boolean saveFileFromInput(String dirPathName, String fileName, InputStream is, long contentLength) {
		OutputStream os = null;
		long totalReceived = 0;
		// Starting below 0 lets a 0% chunk still be logged once.
		int percentRecord = -1;
		try {
			createDir(dirPathName);
			// Writing under a .tmp name keeps the existing file intact until the rename below.
			File file = createFile(dirPathName + File.separator + fileName + ".tmp");
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
				totalReceived += bytesRead;
				// With 1024-byte reads of a 4096-byte body this gives 25, 50, 75 and 100, each a
				// multiple of 5 above percentRecord, so each is logged once.
				int percent = (int) (totalReceived * 100 / contentLength);
				if (percent % 5 == 0 && percent > percentRecord) {
					LogUtils.LOGD(TAG, "[PullCloudAppRecommendationTask::download json] => " + percent + "%");
					percentRecord = percent;
				}
			}
			// Logged once the stream ends, whatever the last computed percent was.
			LogUtils.LOGD(TAG, "[PullCloudAppRecommendationTask::download json] => " + "100%");
			os.flush();
			// The rename result is the method's result, so a failed rename returns false and the
			// caller records nothing.
			return file.renameTo(new File(dirPathName, fileName));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Fetches and saves the version file under the same length-and-time rule as pull(), then
	 * returns the parser's answer, which is asked even when nothing new was saved. Returns false
	 * for an empty URL, a non-200 response, or any URL or I/O exception.
	 */
	private boolean isVersionChanged() {
		if (versionUrl == null || TextUtils.isEmpty(versionUrl)) {
			LogUtils.LOGD(TAG, "version URL is null, exit...");
			return false;
		} else {
			try {
				URL url = new URL(versionUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				int responseCode = conn.getResponseCode();
				if (responseCode == 200) {
					long lastModifyTime = CommonPreferencesManager.getInstance().getLastCheckAppRecommendationVersionModifyTime();
					long lastContentLength = CommonPreferencesManager.getInstance().getLastCheckAppRecommendationVersionFileLength();
					
					long modifyTime = conn.getLastModified();
					long contentLength = conn.getContentLength();
					if (modifyTime == 0) {
						modifyTime = System.currentTimeMillis();
					}
					
					if (contentLength != lastContentLength || modifyTime != lastModifyTime) {
						InputStream is = conn.getInputStream();
						if (saveFileFromInput(mContext.getFilesDir().getAbsolutePath(),
								CLOUD_APP_RECOMMENDATION_VERSION_SAVE_FILE_NAME, is, contentLength)) {
							// record
							CommonPreferencesManager.getInstance().setLastCheckAppRecommendationVersionModifyTime(modifyTime);
							CommonPreferencesManager.getInstance().setLastCheckAppRecommendationVersionFileLength(contentLength);
						}
					}
					conn.disconnect();

					LogUtils.LOGD(TAG, "pull the cloud app recommendation version task done.");
					if (AppRecommendationVersionJsonParser.getInstance().isAppRecommendationVersionChanged()) {
						return true;
					} else {
						LogUtils.LOGD(TAG, "app recommendation not changed, exit...");
						return false;
					}
				} else {
					conn.disconnect();
					LogUtils.LOGD(TAG, "failed to pull version file");
					return false;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

}
