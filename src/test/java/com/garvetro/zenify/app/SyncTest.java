/*
 * Checks syncing with the server. A done mark stored while the server is out of reach is sent once
 * levels load online, and the level loader downloads each task's audio into the audio directory,
 * puts images into the image loader's disk cache and leaves names containing .. alone. loadOnline
 * calls TaskManager.loadLevels with sync on, waits for either listener callback and returns the
 * levels or the exception it received.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.*;

import com.garvetro.zenify.app.data.DataLoader;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Task;
import com.garvetro.zenify.app.data.notifications.LevelsListener;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class SyncTest extends AppHarness {

    /** Loads the levels as an online phone does (sync first); the listener's answer. */
    private Object loadOnline() {
        // Holds the levels list or the exception, whichever callback fires first; null means no
        // answer has come yet.
        final AtomicReference<Object> answer = new AtomicReference<>();
        TaskManager.getInstance().loadLevels(true, app, new LevelsListener() {
            @Override
            public void onLevelsReceived(ArrayList<Level> levels) {
                answer.set(levels);
            }

            @Override
            public void onLevelsError(Exception e) {
                answer.set(e);
            }
        });
        waitFor("levels", () -> answer.get() != null);
        // Work started by the load is allowed to finish so that later asserts see settled data.
        drainBackgroundWork();
        return answer.get();
    }

    private boolean offline(int taskId) {
        // True while any done date of the task is still flagged offline.
        return Task.getTaskById(app, taskId).getDatesDone().stream().anyMatch(Task.DateWrapper::isOffline);
    }

    @Test
    public void doneMarkSavedOfflineIsSentWhenLevelsLoadOnline() throws Exception {
        User user = signedInUser("sync@phone.example");
        int id = user.getLevels().get(0).getTasks().get(0).get_id();
        // The current proxy port is kept so that finally can restore it and later loads reach the
        // server again.
        String serverPort = System.getProperty("http.proxyPort");
        // the server out of reach: a local socket that drops every connection
        AtomicInteger dropped = new AtomicInteger();
        // Port 0 takes any free loopback port, and closing the socket at the end of
        // try-with-resources makes accept throw, which ends the thread's loop.
        try (ServerSocket dead = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        dead.accept().close();
                        dropped.incrementAndGet();
                    }
                } catch (IOException closed) {
                    // done with it
                }
            }).start();
            // With the proxy pointed at this socket, every request fails at the connection.
            System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
            // Marking the task done while the server is out of reach keeps its date flagged
            // offline, and a sync through loadOnline then fails without clearing the flag.
            Task.getTaskById(app, id).setDone(null, app, null, null);
            waitFor("done mark sent to nowhere", () -> dropped.get() > 0);
            assertTrue(offline(id));
            assertTrue(loadOnline() instanceof Exception);
            assertTrue("a failed sync keeps the date offline", offline(id));
        } finally {
            System.setProperty("http.proxyPort", serverPort);
        }

        // With the proxy back, the load syncs first: the date reaches the server, the reply holds
        // exactly one done date, and the offline flag is gone.
        assertTrue(loadOnline() instanceof List);
        assertTrue("the server has the done mark", Task.getTaskById(app, id).isDone());
        assertEquals(1, Task.getTaskById(app, id).getDatesDone().size());
        assertFalse(offline(id));
    }

    static File audio(String name) throws IOException {
        // The path is made canonical so that names containing .. resolve to their real location.
        return new File(DataLoader.audioDirPath + name).getCanonicalFile();
    }

    @Test
    public void levelFilesAreDownloadedIntoTheAudioDirectoryOnly() throws Exception {
        User user = signedInUser("files@phone.example");
        // loading the levels fetched every task's audio (16044 bytes each on the server)
        waitFor("audio files", () -> audio("calm_220.wav").length() + audio("calm_330.wav").length()
                + audio("calm_440.wav").length() == 3 * 16044);

        // A 5000-byte file in place of the 16044-byte original stands for a broken download that
        // must be fetched again.
        Files.write(audio("calm_330.wav").toPath(), new byte[5000]);
        // This 5-byte file lies one level above the audio directory, and the added level's task
        // names it as its sound.
        File outside = audio("../outside.wav");
        Files.write(outside.toPath(), new byte[5]);
        List<Level> levels = user.getLevels();
        // Gson's fromJson accepts the unquoted names and single quotes used here.
        levels.add(new Gson().fromJson("{id: 99, level_title: 9, tasks: [{id: 999, sound: '../outside.wav'}]}", Level.class));
        DataLoader.downloadLevelFiles(app, levels);

        waitFor("broken file fetched again", () -> audio("calm_330.wav").length() == 16044);
        // Images go to the image loader's disk cache under their server URL, not into the audio
        // directory.
        for (String image : new String[] {"circle_green.png", "square_blue.png", "triangle_orange.png"}) {
            waitFor(image, () -> ImageLoader.getInstance().getDiskCache().get("http://media.example/images/" + image) != null);
        }
        assertEquals("a name with .. is neither fetched nor deleted", 5, outside.length());
    }
}
