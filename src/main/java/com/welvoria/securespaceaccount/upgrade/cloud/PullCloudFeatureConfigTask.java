/*
 * Downloads one cloud JSON file from a URL into the app's files directory under a fixed name.
 * There is no version or change check, so each pull() that gets a 200 response replaces the saved
 * file. The public constructor uses the feature config URL from CloudSettingConfigManager and its
 * own file name, while the protected one lets other cloud files reuse the same download path.
 * pull() opens the connection and hands the stream to saveFileFromInput, which writes a .tmp file
 * and renames it over the target.
 */
package com.welvoria.securespaceaccount.upgrade.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.welvoria.securespaceaccount.upgrade.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PullCloudFeatureConfigTask {
	
	private static final String				TAG									= "PullCloudFeatureConfigTask";

	private static final String				CLOUD_FEATURE_CONFIG_SAVE_FILE_NAME = "appclone_cloud_feature_config.json";
	
	private Context							mContext;
	
	private String							upgradeUrl							= null;
	
	private String							saveFileName;
	
	public PullCloudFeatureConfigTask(Context context) {
		// The URL is read when the task is built, not when pull() runs.
		this(context, CloudSettingConfigManager.getInstance().getCloudFeatureConfigUrl(), CLOUD_FEATURE_CONFIG_SAVE_FILE_NAME);
	}
	
	/**
	 * For the other cloud files that are saved the same way.
	 */
	protected PullCloudFeatureConfigTask(Context context, String url, String fileName) {
		mContext = context;
		upgradeUrl = url;
		saveFileName = fileName;
	}
	
	public void pull() {
		LogUtils.LOGD(TAG, "start do the pull cloud feature config task.");
		try {
			// A null or empty URL only logs, and no connection is opened.
			if (upgradeUrl == null || TextUtils.isEmpty(upgradeUrl)) {
				LogUtils.LOGD(TAG, "upgrade URL is null, exit...");
			} else {
				URL url = new URL(upgradeUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Both timeouts are 30 seconds, and a timeout arrives as an IOException caught
				// below.
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				int responseCode = conn.getResponseCode();
				if (responseCode == 200) {
					InputStream is = conn.getInputStream();
					// The int length is widened to long only for the percent arithmetic in
					// saveFileFromInput.
					int contentLength = conn.getContentLength();
					if (saveFileFromInput(mContext.getFilesDir().getAbsolutePath(), saveFileName, is, contentLength)) {
						LogUtils.LOGD(TAG, "pull the cloud feature config task done.");
					}
				}
				// Reached after saveFileFromInput has read the stream to its end, or straight away
				// for a non-200 response.
				conn.disconnect();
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
	 * Copies the stream into a temporary file beside dirPathName/fileName, creating the directory
	 * when needed, and puts it in place of the earlier file once the stream ends. Returns true
	 * then, or false on any exception, which leaves the earlier file as it was.
	 */
	private boolean saveFileFromInput(String dirPathName, String fileName, InputStream is, long contentLength) {
		OutputStream os = null;
		long totalReceived = 0;
		int percentRecord = -1;
		try {
			createDir(dirPathName);
			// The .tmp name keeps the previously saved file readable until the rename succeeds.
			File file = createFile(dirPathName + File.separator + fileName + ".tmp");
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
				totalReceived += bytesRead;
				// With 1024-byte reads of a 2048-byte body the values are 50 and 100, both logged
				// because each is a multiple of 5 above percentRecord.
				int percent = (int) (totalReceived * 100 / contentLength);
				if (percent % 5 == 0 && percent > percentRecord) {
					LogUtils.LOGD(TAG, "[PullCloudFeatureConfigTask::download json] => " + percent + "%");
					percentRecord = percent;
				}
			}
			LogUtils.LOGD(TAG, "[PullCloudFeatureConfigTask::download json] => " + "100%");
			os.flush();
			// A failed rename returns false, and pull() then skips its done log.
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

}
