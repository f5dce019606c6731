/*
 * Downloads an update APK to one fixed file under the SD card base directory and mirrors its
 * progress in a status-bar notification. downloadApk builds the notification intents, recreates
 * the target file and queues a request on a four-thread ThinDownloadManager. The request's
 * listener then drives showNotification with throttled progress, a failure message or a
 * tap-to-install notice, and on success it also posts an EventBus event with the APK path. The
 * isDownloading flag, the shared RemoteViews and the intents from initNotification are state kept
 * between calls, so initNotification must run before any showNotification.
 */
package com.ixvilia.im.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.Version;
import com.ixvilia.im.model.upgrade.DefaultRetryPolicy;
import com.ixvilia.im.model.upgrade.DownloadRequest;
import com.ixvilia.im.model.upgrade.DownloadStatusListener;
import com.ixvilia.im.model.upgrade.ThinDownloadManager;
import com.ixvilia.im.util.SDCardUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class DownloadModel extends AmayaModel {

	/**
	 * Single shared instance returned by instance(); all the download and notification state below
	 * lives on it.
	 */
	private static DownloadModel downloadModel = new DownloadModel();
	private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
	private int downloadId;
	/**
	 * Stops downloadApk from starting a second download. It is set only after the request is
	 * queued and is cleared by both the completion and the failure callback, so an IOException
	 * while preparing the file leaves it false.
	 */
	private boolean isDownloading;
	private ThinDownloadManager downloadManager = new ThinDownloadManager(
			DOWNLOAD_THREAD_POOL_SIZE);
	private NotificationManager wjqNM;
	private RemoteViews wjqRV;
	private Context context;
	private Intent notificationIntent;
	private Intent installIntent;
	private Uri destinationUri;
	/**
	 * Last progress percentage shown in the notification; -1 means nothing has been shown yet.
	 */
	private int lastProgress = -1;

	public static DownloadModel instance() {
		return downloadModel;
	}

	public void release() {
	}

	/**
	 * 下载Apk
	 *
	 * @param data
	 *            版本信息
	 */
	public void downloadApk(final Version data) {
		this.context = context;
		lastProgress = -1;
		if (!isDownloading) {
			initNotification();
			Uri downloadUri = Uri.parse(data.getLink());

			File file = new File(SDCardUtil.getSDCardBaseDir() + "/data");
			if (!file.exists()) {
				file.mkdir();
			}

			final String apkPath = SDCardUtil.getSDCardBaseDir() + "/data/ixvilia.apk";

			final File apkFile = new File(apkPath);
			// Any previous APK is deleted and an empty file is created. If creation throws, the
			// method returns without queueing anything.
			try {
				apkFile.delete();
				apkFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			destinationUri = Uri.fromFile(apkFile);
			DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
					.setDestinationURI(destinationUri)
					.setPriority(DownloadRequest.Priority.LOW)
					.setRetryPolicy(new DefaultRetryPolicy())
					.setDownloadListener(new DownloadStatusListener() {
						@Override
						public void onDownloadComplete(int id) {
							isDownloading = false;
							// A maximum equal to the value selects the completion branch of
							// showNotification, which posts the tap-to-install notification.
							showNotification(100, 100, "下载成功,请点击安装");
							EventBus.getDefault().post(new AmayaEvent.MY_SETTING_DOWNLOAD_APK_SUCCESS(
									apkPath));
						}

						@Override
						public void onDownloadFailed(int id, int errorCode,
								String errorMessage) {
							isDownloading = false;
							// A maximum of 100 against a value of 0 takes the in-progress branch,
							// so the failure text replaces notification 98 and shows an empty bar.
							showNotification(100, 0, "下载失败,请重试");
						}

						@Override
						public void onProgress(int id, long totalBytes,
								long downloadedBytes, int progress) {
							if (lastProgress != progress) {
								// Redraws only when progress has risen by two or more points.
								// Starting from -1, progress 0 is skipped (difference 1), 1 is
								// shown, 2 is skipped and 3 is shown.
								if ((progress - lastProgress) > 1) {
									// 大于1%更新一下进度
									lastProgress = progress;
									String bytesDownloaded = getBytesDownloaded(
											progress, totalBytes);
									showNotification(100, progress, "已下载("
											+ bytesDownloaded + ") " + progress
											+ "%");// 显示进度
								}
							}
						}
					});

			downloadId = downloadManager.add(downloadRequest);
			isDownloading = true;
		}
	}

	private String getBytesDownloaded(int progress, long totalBytes) {
		// Derived from the percentage, not from downloadedBytes. For 45% of 2,500,000 bytes it
		// gives 1,125,000, which formats as "1.1/2.5MB" with 1000-based units and the default
		// locale's decimal separator.
		long bytesCompleted = (progress * totalBytes) / 100;
		if (totalBytes >= 1000000) {
			return String.format("%.1f", bytesCompleted / 1000000f) + "/"
					+ String.format("%.1f", totalBytes / 1000000f) + "MB";
		}
		if (totalBytes >= 1000) {
			return String.format("%.1f", bytesCompleted / 1000f) + "/"
					+ String.format("%.1f", totalBytes / 1000f) + "Kb";

		} else {
			// Below 1000 bytes both numbers are plain byte counts with no unit.
			return ("" + bytesCompleted) + "/" + ("" + totalBytes);
		}
	}

	private void initNotification() {
		// The NotificationManager is fetched once and then reused; both intents are rebuilt on
		// every call.
		if (wjqNM == null) {
			wjqNM = (NotificationManager) XApplication.getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationIntent = new Intent(XApplication.getContext(),
				MainActivity.class);
		// Falls back to the fixed APK path so that installIntent has data even before a download
		// has set destinationUri.
		if (destinationUri == null) {
			destinationUri = Uri.fromFile(new File(SDCardUtil
					.getSDCardBaseDir() + "/data/ixvilia.apk"));
		}
		installIntent = new Intent();
		installIntent.setAction("android.intent.action.VIEW");
		installIntent.setDataAndType(destinationUri,
				"application/vnd.android.package-archive");

		// Starting an activity from the application context, as the PendingIntent here does,
		// requires a new task.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

    /**
     * 显示下载进度通知，下载完成时显示点击安装的通知.
     */
    @SuppressWarnings("deprecation")
	private void showNotification(int maxschedule, int schedule, String info) {
        Notification notification = new Notification(R.mipmap.icon_app,
                info, System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.tickerText = "正在下载更新...";
        // The low 28 bits of the clock serve as the PendingIntent request code, so successive
        // updates normally get different codes.
        int random = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent;
        // Unequal values mean progress or failure. The RemoteViews is created once and reused, and
        // ongoing notification 98 is updated in place; tapping it opens MainActivity.
        if (maxschedule != schedule) {
            if (wjqRV == null) {
                wjqRV = new RemoteViews(XApplication.getContext()
                        .getPackageName(), R.layout.amaya_notify_green);
            }
            updateRVInfo(maxschedule, schedule, info);
            contentIntent = PendingIntent.getActivity(XApplication
                            .getContext(), random,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationIntent.putExtra("uri",
                    destinationUri);
            notification.contentIntent = contentIntent;
            notification.contentView = wjqRV;
            wjqNM.notify(98, notification);
        } else {
            contentIntent = PendingIntent.getActivity(XApplication
                            .getContext(), random,
                    installIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            installIntent.putExtra("uri",
                    destinationUri);
            notification.contentIntent = contentIntent;

            // Completion builds a fresh RemoteViews and swaps the ongoing flag for auto-cancel. It
            // then clears ids 98 and 99 before posting the install notice as 99, so only one
            // download notification remains.
            wjqRV = new RemoteViews(XApplication.getContext()
                    .getPackageName(), R.layout.amaya_notify_green);
            updateRVInfo(maxschedule, schedule, info);
            notification.contentView = wjqRV;
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            wjqNM.cancel(98);
            wjqNM.cancel(99);
            wjqNM.notify(99, notification);
        }
    }

	private void updateRVInfo(int maxschedule, int schedule, String info) {
		wjqRV.setTextViewText(R.id.wjq_notify_title, info);
		// The final false makes the bar determinate: schedule filled out of maxschedule.
		wjqRV.setProgressBar(R.id.wjq_notify_pdbar, maxschedule, schedule,
				false);
	}

}
