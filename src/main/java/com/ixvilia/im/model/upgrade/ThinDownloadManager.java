/*
 * Downloads files on a fixed-size pool: add numbers each request and wraps it in a DownloadTask,
 * whose compareTo orders the pool's waiting queue. On a worker thread the task streams the HTTP
 * body into the destination file. After any IOException it retries until its RetryPolicy throws
 * RetryError, while a non-2xx status fails at once. Progress, completion and failure are posted to
 * a main-looper Handler, so the listeners run on the main thread.
 */
package com.ixvilia.im.model.upgrade;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载管理器：任务在大小为 threadPoolSize 的线程池中按优先级执行，用 HttpURLConnection 把文件写到
 * 目标路径，超时/网络错误按任务的 RetryPolicy 重试；进度、完成和失败都在主线程回调
 * DownloadStatusListener。
 */
public class ThinDownloadManager {

    /** 网络错误且重试用完时的错误码；HTTP 非 2xx 时错误码为状态码 */
    private static final int ERROR_DOWNLOAD_FAILED = 1001;
    private static final int BUFFER_SIZE = 4096;

    /**
     * Core and maximum sizes are equal and the queue is unbounded, so at most threadPoolSize
     * downloads run at once; a task waits in the priority queue only when every thread is busy, so
     * ordering applies only to waiting tasks.
     */
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger sequence = new AtomicInteger();

    public ThinDownloadManager(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    /**
     * 加入下载队列。
     *
     * @return 下载任务ID
     */
    public int add(DownloadRequest request) {
        int downloadId = sequence.incrementAndGet();
        executor.execute(new DownloadTask(downloadId, request));
        return downloadId;
    }

    /** HTTP 状态码不是 2xx */
    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private class DownloadTask implements Runnable, Comparable<DownloadTask> {
        private final int downloadId;
        private final DownloadRequest request;
        private final DownloadStatusListener listener;
        /**
         * Starts at -1 so that the first percentage computed, even 0, differs and gets posted.
         */
        private int lastProgress = -1;

        DownloadTask(int downloadId, DownloadRequest request) {
            this.downloadId = downloadId;
            this.request = request;
            this.listener = request.getDownloadListener();
        }

        @Override
        public int compareTo(DownloadTask other) {
            // 高优先级在前，同优先级先加入的在前
            int byPriority = other.request.getPriority().ordinal() - request.getPriority().ordinal();
            // Example: a HIGH task (ordinal 2) against a NORMAL one (ordinal 1) gives 1 - 2 = -1,
            // so the HIGH task sorts first; two NORMAL tasks with ids 3 and 5 give 3 - 5 = -2, so
            // id 3 runs first.
            return byPriority != 0 ? byPriority : downloadId - other.downloadId;
        }

        @Override
        public void run() {
            RetryPolicy retryPolicy = request.getRetryPolicy();
            if (retryPolicy == null) {
                // A fresh policy for each task, so its count and timeout are never shared with
                // another download.
                retryPolicy = new DefaultRetryPolicy();
            }
            while (true) {
                try {
                    download(retryPolicy.getCurrentTimeout());
                    postComplete();
                    return;
                } catch (HttpStatusException e) {
                    postFailed(e.status, e.getMessage());
                    return;
                } catch (IOException e) {
                    try {
                        // Lengthens the timeout that the next download call reads; with
                        // DefaultRetryPolicy that means four attempts, at 5, 10, 20 and 40
                        // seconds, before RetryError.
                        retryPolicy.retry();
                    } catch (RetryError retryError) {
                        postFailed(ERROR_DOWNLOAD_FAILED, e.getMessage());
                        return;
                    }
                }
            }
        }

        private void download(int timeout) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            conn.setConnectTimeout(timeout);
            // The same timeout bounds connecting and each wait for data; going past it raises
            // SocketTimeoutException, which is an IOException, so it leads to a retry.
            conn.setReadTimeout(timeout);
            InputStream in = null;
            OutputStream out = null;
            try {
                int status = conn.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new HttpStatusException(status, "HTTP " + status + " " + conn.getResponseMessage());
                }
                // -1 when the server sends no Content-Length; postProgress then skips every
                // callback.
                long totalBytes = conn.getContentLength();
                in = conn.getInputStream();
                // FileOutputStream truncates an existing file, so a retry rewrites the destination
                // from byte zero; the request must carry a destination Uri with a file path.
                out = new FileOutputStream(new File(request.getDestinationURI().getPath()));
                byte[] buffer = new byte[BUFFER_SIZE];
                long currentBytes = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    currentBytes += n;
                    postProgress(totalBytes, currentBytes);
                }
                out.flush();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                conn.disconnect();
            }
        }

        /** 百分比变化时才回调，未知总大小时不回调 */
        private void postProgress(final long totalBytes, final long currentBytes) {
            if (listener == null || totalBytes <= 0) {
                return;
            }
            // Multiplying before dividing keeps whole percents: 4096 of 10000 bytes gives 409600 /
            // 10000 = 40, whereas dividing first would give 0.
            final int progress = (int) (currentBytes * 100 / totalBytes);
            if (progress == lastProgress) {
                return;
            }
            lastProgress = progress;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(downloadId, totalBytes, currentBytes, progress);
                }
            });
        }

        private void postComplete() {
            if (listener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete(downloadId);
                }
            });
        }

        private void postFailed(final int errorCode, final String errMsg) {
            if (listener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(downloadId, errorCode, errMsg);
                }
            });
        }
    }
}
