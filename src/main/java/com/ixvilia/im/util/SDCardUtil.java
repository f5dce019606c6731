/*
 * Gives the external storage root and turns a Uri into a file path, reading the media DATA column
 * for content Uris.
 */
package com.ixvilia.im.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 外部存储路径。
 */
public class SDCardUtil {

	/** 外部存储根目录的绝对路径 */
	public static String getSDCardBaseDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * uri 对应的文件路径：file:// 直接取路径，content:// 查询 DATA 列；取不到时返回 null。
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme, such as one parsed from "/sdcard/a.jpg", is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		// Schemes other than file and content give null, as do content rows without a DATA value.
		return path;
	}
}
