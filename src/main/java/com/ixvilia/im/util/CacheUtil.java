/*
 * Reads and clears the universal-image-loader caches through the shared ImageLoader singleton,
 * which must already be initialized.
 */
package com.ixvilia.im.util;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片缓存(universal-image-loader)的大小与清理。
 */
public class CacheUtil {

	/** 图片磁盘缓存目录下所有文件的总字节数 */
	public static long getImageCacheSize() {
		return sizeOf(ImageLoader.getInstance().getDiskCache().getDirectory());
	}

	/** 清空图片的内存缓存和磁盘缓存 */
	public static void removeImageCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * Recurses into directories and sums file lengths; a null or missing file counts as 0, and so
	 * does a directory whose listFiles returns null.
	 */
	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
