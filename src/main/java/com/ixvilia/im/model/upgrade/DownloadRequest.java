/*
 * Fluent builder for one download: each setter returns this, so calls chain. ThinDownloadManager
 * reads the listener when the request is added, and the other fields through the package-private
 * getters when its task runs.
 */
package com.ixvilia.im.model.upgrade;

import android.net.Uri;

/**
 * 一个下载任务：把 uri 下载到 destinationURI 指向的文件，由 {@link ThinDownloadManager#add} 执行。
 */
public class DownloadRequest {

    /**
     * 任务优先级，排队时高优先级先执行。
     */
    public enum Priority {
        /**
         * Declaration order is the ranking: tasks are compared by ordinal, so a later constant
         * runs before an earlier one, and reordering these changes the queue order.
         */
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final Uri uri;
    private Uri destinationURI;
    private Priority priority = Priority.NORMAL;
    /**
     * When this is null, the manager makes a fresh DefaultRetryPolicy for the task.
     */
    private RetryPolicy retryPolicy;
    private DownloadStatusListener downloadListener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Uri getDestinationURI() {
        return destinationURI;
    }

    Priority getPriority() {
        return priority;
    }

    RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    DownloadStatusListener getDownloadListener() {
        return downloadListener;
    }
}
