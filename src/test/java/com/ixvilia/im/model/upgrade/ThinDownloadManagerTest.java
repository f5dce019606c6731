/*
 * Serves one download over a local socket that drops the first request unanswered and answers the
 * second with the bytes, then checks that ThinDownloadManager with DefaultRetryPolicy tried again,
 * reported completion and wrote exactly those bytes to the destination file. The listener writes
 * into an array that the test thread polls while idling the main looper, so callbacks posted there
 * can run.
 */
package com.ixvilia.im.model.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ixvilia.im.AppTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The download manager retries a failed attempt by its policy and then completes. */
@RunWith(AppTestRunner.class)
public class ThinDownloadManagerTest {

    @Test
    public void failedAttemptIsRetriedThenFileIsWritten() throws Exception {
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        AtomicInteger connections = new AtomicInteger();
        // Port 0 picks a free loopback port; a backlog of 5 covers the two connections.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try {
                // Stops after the second connection; closing the server socket at the end also
                // ends a blocked accept, whose exception is swallowed.
                while (connections.get() < 2) {
                    try (Socket socket = server.accept()) {
                        // Reads the request before deciding; only the second connection is
                        // answered.
                        socket.getInputStream().read(new byte[4096]);
                        // Closing the socket with no reply makes the first attempt fail.
                        if (connections.incrementAndGet() == 1) continue; // dropped: no answer
                        OutputStream out = socket.getOutputStream();
                        // Content-Length and Connection: close tell the client where the body
                        // ends.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(apk);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        serving.start();
        File target = File.createTempFile("update", ".apk");
        int[] done = {0};
        DownloadRequest request = new DownloadRequest(Uri.parse("http://127.0.0.1:" + server.getLocalPort() + "/app.apk"))
                .setDestinationURI(Uri.fromFile(target))
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDownloadListener(new DownloadStatusListener() {
                    public void onDownloadComplete(int id) { done[0] = 1; }
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) { done[0] = -1; }
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) { }
                });
        new ThinDownloadManager(1).add(request);
        // Polls for up to 15 s, idling the main looper and sleeping briefly so the worker and
        // serving threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (done[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.close();
        assertEquals(1, done[0]);
        // Exactly two connections: the failed attempt and one retry.
        assertEquals(2, connections.get());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }
}
