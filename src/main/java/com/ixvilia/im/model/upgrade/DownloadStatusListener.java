package com.ixvilia.im.model.upgrade;

/**
 * 定义下载状态监听器
 */
public interface DownloadStatusListener {
      /**
       * 下载过程监听
       * @param downloadId 下载任务ID
       * @param totalBytes 文件总大小
       * @param currentBytes 当前已去下载的文件大小
       * @param progress 百分比
       */
      void onProgress(int downloadId, long totalBytes, long currentBytes, int progress);

      /**
       * 下载完成
       * @param downloadId 下载任务ID
       */
      void onDownloadComplete(int downloadId);

      /**
       * 下载失败
       * @param downloadId 下载任务ID
       * @param errorCode  错误码
       * @param errMsg  错误信息
       */
      void onDownloadFailed(int downloadId, int errorCode, String errMsg);
}
