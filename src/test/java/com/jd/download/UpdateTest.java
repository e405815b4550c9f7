/*
 * Drives the self-update flow end to end. The stub server advertises a version and serves a
 * 300000-byte random APK, and the Phone script starts the app, confirms the update dialog and
 * waits. serve must run before phone.start. It writes the APK and passes --version, --apk and
 * --breakpointdown, plus any extra options, to the server. startAndConfirm plants a stale or
 * partial file at the download path before confirming, so each test can see whether the download
 * resumes or starts over. The failure tests remove the APK or stop the server after the dialog
 * appears.
 */
package com.jd.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Phone phone = new Phone();
    private final byte[] data = new byte[300000];
    private HttpServer server;
    private File apk;

    private void serve(String version, String breakpointdown, String... more) throws IOException {
        apk = new File(folder.getRoot(), "MyFamily-2.apk");
        // The fixed seed 7 gives the same APK bytes on every run.
        new Random(7).nextBytes(data);
        Files.write(apk.toPath(), data);
        server = StubServer.start(Stream.concat(Stream.of("--version", version, "--apk", apk.getPath(), "--breakpointdown", breakpointdown),
                Stream.of(more)).toArray(String[]::new));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private File saved() {
        // The expected download location, under external storage's download folder.
        return new File(Environment.getExternalStorageDirectory(), "download/MyFamily-2.apk");
    }

    private String startAndConfirm(byte[] partial) throws IOException {
        assertTrue(phone.start().contains("-- dialog: 本软件有新版本，是否更新?"));
        // Written after the dialog appears but before confirming, so the downloader finds this
        // file already in place.
        Files.write(saved().toPath(), partial);
        return phone.command("tap 确定") + phone.command("wait 3");
    }

    @Test
    public void newerVersionIsDownloadedFromEmptyAndInstalled() throws IOException {
        // With breakpointdown 0, the stale bytes must be replaced by the full download rather than
        // appended to.
        serve("2", "0");
        String screen = startAndConfirm("stale".getBytes());
        assertArrayEquals(data, Files.readAllBytes(saved().toPath()));
        // The install intent matches the one AppHelper.install builds for the saved file.
        assertTrue(screen, screen.contains("intent android.intent.action.VIEW data=file://" + saved().getPath()
                + " type=application/vnd.android.package-archive"));
        assertTrue(screen, screen.contains("finished MainActivity"));
    }

    @Test
    public void breakpointResumesThePartialFile() throws IOException {
        serve("2", "1");
        // With breakpointdown 1, the first 12345 bytes are kept and the rest must be fetched to
        // complete an identical file.
        startAndConfirm(Arrays.copyOf(data, 12345));
        assertArrayEquals(data, Files.readAllBytes(saved().toPath()));
    }

    @Test
    public void serverThatIgnoresRangeAndSendsChunkedGivesTheWholeFile() throws IOException {
        // --streamed 1 makes the server ignore the range and send the whole file chunked, which
        // must still produce an exact copy.
        serve("2", "1", "--streamed", "1");
        startAndConfirm(Arrays.copyOf(data, 12345));
        assertArrayEquals(data, Files.readAllBytes(saved().toPath()));
    }

    @Test
    public void sameVersionIsNotOfferedAndIsCheckedOnceADay() throws IOException {
        // Version 1 is not newer than the installed app, so no dialog appears.
        serve("1", "0");
        assertFalse(phone.start().contains("-- dialog"));
        server.stop(0);
        serve("2", "0");
        phone.command("menu 帮助");
        phone.command("back");
        // The day's check is already used up, so even though version 2 is now offered, returning
        // to the main screen shows no dialog.
        assertFalse(phone.command("wait 2").contains("-- dialog"));
    }

    @Test
    public void downloadThatKeepsFailingEndsInTheFailureDialog() throws IOException {
        serve("2", "0");
        assertTrue(phone.start().contains("本软件有新版本"));
        // Deleting the APK after the dialog makes every download attempt fail.
        apk.delete();
        String screens = phone.command("tap 确定") + phone.command("wait 3");
        assertTrue(screens, screens.contains("-- dialog: 提示 / 更新失败，请到官方网下载安装。"));
    }

    @Test
    public void unreachableServerEndsInTheFailureDialogWithoutACrash() throws IOException {
        serve("2", "0");
        assertTrue(phone.start().contains("本软件有新版本"));
        // Stopping the server after the dialog leaves the download with nothing to connect to.
        server.stop(0);
        String screens = phone.command("tap 确定") + phone.command("wait 3");
        assertTrue(screens, screens.contains("-- dialog: 提示 / 更新失败，请到官方网下载安装。"));
        assertFalse(screens, screens.contains("crash"));
    }
}
