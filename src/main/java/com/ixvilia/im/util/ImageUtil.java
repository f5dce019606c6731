/*
 * Prepares chat images. It decodes a file with power-of-two subsampling and turns Drawables into
 * Bitmaps. For upload it shrinks a bitmap to a 1280 px longest side, then lowers JPEG quality
 * until the data fits 200 KB, and can decode the result back. It also turns an image's original
 * size into bubble dimensions using the system display density rather than a Context.
 */
package com.ixvilia.im.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 图片解码、缩放、压缩，以及聊天气泡中图片的显示尺寸。
 */
public class ImageUtil {

	/** 上传图片默认的最长边(px) */
	private static final int DEFAULT_MAX_SIDE = 1280;
	/** 上传图片默认的最大体积(KB) */
	private static final int DEFAULT_MAX_KB = 200;
	/** 聊天气泡中图片最长边、最短边的上下限(dp) */
	private static final float BUBBLE_MAX_DP = 150f;
	private static final float BUBBLE_MIN_DP = 60f;

	/**
	 * 聊天气泡中图片的显示宽高(px)。
	 */
	public static class ImageSize {
		/** 不知道原图宽高时使用的默认尺寸 */
		public static ImageSize instance = new ImageSize((double) dp(120f), (double) dp(120f));

		private final Double width;
		private final Double height;

		public ImageSize(Double width, Double height) {
			this.width = width;
			this.height = height;
		}

		public Double getWidth() {
			return width;
		}

		public Double getHeight() {
			return height;
		}
	}

	private static float dp(float value) {
		return value * Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * 按原图宽高比例算出气泡里的显示尺寸：最长边缩放到上限，最短边不小于下限(多出部分由
	 * 服务端裁剪)，两边都不超过上限。宽高不为正时返回默认尺寸。
	 */
	public static ImageSize sizeFromOrigin(double width, double height) {
		if (width <= 0 || height <= 0) {
			return ImageSize.instance;
		}
		double max = dp(BUBBLE_MAX_DP);
		double min = dp(BUBBLE_MIN_DP);
		// Example at density 2: max is 300 and min is 120. A 1000 x 200 image gives scale 0.3,
		// width 300 and height 60, which is raised to 120, so the result is 300 x 120.
		double scale = max / Math.max(width, height);
		double w = Math.min(max, Math.max(min, width * scale));
		double h = Math.min(max, Math.max(min, height * scale));
		return new ImageSize((double) Math.round(w), (double) Math.round(h));
	}

	/** 按文件路径解码，最长边超过默认值时按 2 的倍数缩小采样；失败时返回 null */
	public static Bitmap convertToBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving again would still leave the longest side at least 1280.
		// A 5000 px side stops at sample 2, because 5000 / 4 = 1250. If the bounds pass failed,
		// outWidth is -1 and the sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= DEFAULT_MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so the bitmap is always at least 1 x 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** JPEG(质量 100)编码；bitmap 为 null 时返回 null */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * JPEG 编码，逐步降低质量直到不超过 maxKB(最低质量 10)；bitmap 为 null 时返回 null。
	 */
	public static byte[] compressForByte(Bitmap bitmap, int maxKB) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Because of integer division, a size counts as over the limit only from maxKB + 1 whole
		// KB. Quality steps 100, 90, ... 10, so there are at most ten encodings, and the last
		// result is returned even if it is still too large.
		while (out.size() / 1024 > maxKB && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/** 等比缩小到最长边不超过 maxSide；不需要缩小时返回原图 */
	private static Bitmap zoom(Bitmap bitmap, int maxSide) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / Math.max(w, h);
		// Example: 4000 x 3000 with maxSide 1280 gives scale 0.32 and 1280 x 960. The max(1, ...)
		// keeps a very thin image at least one pixel on each side.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	/** 按默认尺寸缩小、按默认体积压缩后的 JPEG 数据；bitmap 为 null 时返回 null */
	public static byte[] zoomAndCompressForBytesByDefault(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return compressForByte(zoom(bitmap, DEFAULT_MAX_SIDE), DEFAULT_MAX_KB);
	}

	/** 同 zoomAndCompressForBytesByDefault，再解码成 Bitmap；bitmap 为 null 时返回 null */
	public static Bitmap zoomAndCompressForBitmapByDefault(Bitmap bitmap) {
		byte[] bytes = zoomAndCompressForBytesByDefault(bitmap);
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
