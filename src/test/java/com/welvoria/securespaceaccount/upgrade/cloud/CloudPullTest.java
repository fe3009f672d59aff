package com.welvoria.securespaceaccount.upgrade.cloud;

import static com.calnonix.multiaccount.Device.idle;
import static com.calnonix.multiaccount.Device.read;
import static com.calnonix.multiaccount.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.welvoria.securespaceaccount.upgrade.pref.CommonPreferencesManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The config pulls against the stand-in cloud server, serving a copy of stubs/cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudPullTest {

    /**
     * Static so the class setup, teardown and cutOff() share it; cutOff() replaces it with a new
     * process.
     */
    static Process server;
    /**
     * A temp copy, so serve() can change files without touching stubs/cloud.
     */
    static File served;

    Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startTheCloudServer() throws Exception {
        served = Files.createTempDirectory("cloud").toFile();
        // Only the folder's direct entries are copied.
        for (File file : new File("stubs/cloud").listFiles()) {
            Files.copy(file.toPath(), new File(served, file.getName()).toPath());
        }
        startServer();
    }

    static void startServer() throws Exception {
        // The port that the cloud_base_url setting names
        server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1", "--directory", served.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect up to 100 times, 100 ms apart (about 10 s), until the server accepts;
        // the probe socket is closed at once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        assertTrue(server.isAlive());
    }

    @AfterClass
    public static void stopTheCloudServer() {
        server.destroy();
    }

    /** Changes a served file; its Last-Modified moves on by 10 s. */
    static void serve(String name, String content) throws Exception {
        File file = new File(served, name);
        long modified = file.lastModified();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Moves on from the file's old time rather than the clock, so each serve() of the same
        // file pushes its Last-Modified later again.
        file.setLastModified(modified + 10_000);
    }

    /**
     * Answers in the cloud server's place while the pulls run: the n-th request gets its served
     * file whole, or cut off halfway when cut[n] is set.
     */
    static void cutOff(Runnable pulls, boolean... cut) throws Exception {
        // The python server must be gone, not just signalled, before this ServerSocket can bind
        // the same port.
        server.destroy();
        server.waitFor();
        try (ServerSocket socket = new ServerSocket(8765, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                // One accept per entry in cut, served in order. If the pulls make fewer requests,
                // accept fails when the socket closes at the end of the try, and that ends only
                // this thread.
                for (boolean half : cut) {
                    try (Socket client = socket.accept()) {
                        // The request line reads like "GET /name HTTP/1.1", so field 1 is the
                        // path, which is resolved inside the served folder.
                        String path = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine().split(" ")[1];
                        byte[] body = Files.readAllBytes(new File(served, path).toPath());
                        OutputStream out = client.getOutputStream();
                        // The chunk header always declares the full size, e.g. c8 for 200 bytes,
                        // so a cut body of 100 bytes with no closing chunk reads to the client as
                        // a truncated download.
                        out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + Integer.toHexString(body.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(body, 0, half ? body.length / 2 : body.length);
                        out.write((half ? "" : "\r\n0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }).start();
            pulls.run();
        } finally {
            // Restarted even when the pulls throw, so the later tests still have the python
            // server.
            startServer();
        }
    }

    /** The alarm that the app's start set for the action. */
    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent saved in their PendingIntent.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        throw new AssertionError("no alarm for " + action);
    }

    /** Fires the alarm as the alarm manager does. */
    void fire(String action) throws Exception {
        // Sends the alarm's PendingIntent directly rather than advancing the clock to its trigger
        // time.
        alarm(action).operation.send();
        idle();
    }

    void firingSaves(String action, long delay, long interval, String servedName, String savedName) throws Exception {
        File saved = new File(app.getFilesDir(), savedName);
        String expected = read(new File(served, servedName));
        // Robolectric's clock stands still unless moved, so the trigger time must equal now plus
        // the delay exactly, e.g. now + 1000 for the feature config.
        assertEquals(SystemClock.elapsedRealtime() + delay, alarm(action).triggerAtTime);
        assertEquals(interval, alarm(action).interval);
        fire(action);
        // Done once the saved file holds the same text as the served one.
        waitFor(() -> expected.equals(read(saved)));
    }

    static final String FEATURE_CONFIG = "com.welvoria.securespaceaccount.ACTION_SCHEDULE_PULL_CLOUD_FEATURE_CONFIG";
    /**
     * 3,600,000 ms.
     */
    static final long HOUR = 3600 * 1000;

    @Test
    public void featureConfigFiringSavesTheConfig() throws Exception {
        firingSaves(FEATURE_CONFIG, 1000, 24 * HOUR, "feature_config.json", "appclone_cloud_feature_config.json");
    }

    @Test
    public void upgradeSettingFiringSavesTheSetting() throws Exception {
        firingSaves("com.welvoria.securespaceaccount.ACTION_SCHEDULE_PULL_CLOUD_UPGRADE_SETTING", 1000, 12 * HOUR,
                "upgrade_setting.json", "appclone_cloud_upgrade_setting.json");
    }

    @Test
    public void upgradePopupFiringSavesTheSetting() throws Exception {
        firingSaves("com.welvoria.securespaceaccount.ACTION_SCHEDULE_PULL_CLOUD_UPGRADE_POPUP_JSON", 1500, 12 * HOUR,
                "upgrade_popup_setting.json", "appclone_cloud_upgrade_popup_setting.json");
    }

    @Test
    public void tasksRunWithANetworkOnceTheIntervalHasPassed() throws Exception {
        SharedPreferences times = app.getSharedPreferences("regular_tasks", Context.MODE_PRIVATE);
        File saved = new File(app.getFilesDir(), "appclone_cloud_feature_config.json");
        fire(FEATURE_CONFIG);
        // The first firing records its pull time; the saved file is then deleted so that any later
        // download shows up.
        waitFor(() -> times.getLong("key_last_pull_cloud_feature_config", 0) > 0);
        assertTrue(saved.delete());

        fire(FEATURE_CONFIG);
        // The interval has not passed, so this firing must not pull; the sleep gives a wrongly
        // started pull time to write.
        Thread.sleep(500);
        assertFalse(saved.exists());

        // Back-dates the last pull by a full 24 hours so the interval has passed, and then removes
        // the active network, so the only thing left to stop the pull is the missing network.
        times.edit().putLong("key_last_pull_cloud_feature_config", System.currentTimeMillis() - 24 * HOUR).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fire(FEATURE_CONFIG);
        Thread.sleep(500);
        assertFalse(saved.exists());
    }

    @Test
    public void recommendationIsFetchedWhenItsVersionChanges() throws Exception {
        // The app's start pulls it once
        waitFor(() -> CommonPreferencesManager.getInstance().getLastCheckAppRecommendationFileLength() > 0);
        File saved = new File(app.getFilesDir(), "appclone_cloud_app_recommendation.json");
        assertEquals(read(new File(served, "app_recommendation.json")), read(saved));

        // Only the recommendation changed and its version file did not, so nothing is downloaded.
        serve("app_recommendation.json", "{\"apps\": []}");
        new PullCloudAppRecommendationTask(app).pull();
        assertFalse(read(saved).equals("{\"apps\": []}"));

        // The version file changed, so the new recommendation is downloaded.
        serve("app_recommendation_version.json", "{\"version\": 2}");
        new PullCloudAppRecommendationTask(app).pull();
        assertEquals("{\"apps\": []}", read(saved));

        // Unchanged Content-Length and Last-Modified: no download
        Files.write(saved.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // The version moves on, but app_recommendation.json is as it was at the last download, so
        // the "kept" text must survive.
        serve("app_recommendation_version.json", "{\"version\": 3}");
        new PullCloudAppRecommendationTask(app).pull();
        assertEquals("kept", read(saved));
    }

    @Test
    public void aDownloadCutOffKeepsTheSavedFileAndItsRecord() throws Exception {
        CommonPreferencesManager record = CommonPreferencesManager.getInstance();
        // Waits for the start's pull so that both recorded lengths are set before they are saved.
        waitFor(() -> record.getLastCheckAppRecommendationFileLength() > 0);
        // Pulls the config whole once, so there is a saved copy to compare against.
        new PullCloudFeatureConfigTask(app).pull();
        File config = new File(app.getFilesDir(), "appclone_cloud_feature_config.json");
        File version = new File(app.getFilesDir(), "appclone_cloud_app_recommendation_version.json");
        File recommendation = new File(app.getFilesDir(), "appclone_cloud_app_recommendation.json");
        String[] saved = {read(config), read(version), read(recommendation)};
        long[] recorded = {record.getLastCheckAppRecommendationVersionFileLength(), record.getLastCheckAppRecommendationFileLength()};

        // Both requests, the config and the version file, are cut, so neither file nor recorded
        // length may change.
        cutOff(() -> {
            new PullCloudFeatureConfigTask(app).pull();
            new PullCloudAppRecommendationTask(app).pull();
        }, true, true);
        assertEquals(saved[0], read(config));
        assertEquals(saved[1], read(version));
        assertEquals(recorded[0], record.getLastCheckAppRecommendationVersionFileLength());

        // A new version (one that no other test serves) comes whole, its recommendation is cut off
        serve("app_recommendation_version.json", "{\"version\": 4}");
        // The first request (the version file) is served whole and the second (the recommendation)
        // is cut: the version is saved, while the recommendation and its recorded length stay as
        // they were.
        cutOff(() -> new PullCloudAppRecommendationTask(app).pull(), false, true);
        assertEquals("{\"version\": 4}", read(version));
        assertEquals(saved[2], read(recommendation));
        assertEquals(recorded[1], record.getLastCheckAppRecommendationFileLength());
    }
}
