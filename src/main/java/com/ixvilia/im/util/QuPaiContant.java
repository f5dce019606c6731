/*
 * Fixed encoder settings for exported video: preset, rate factor, level, tune, and the movflags
 * option name and value. These are constants only, with no logic.
 */
package com.ixvilia.im.util;

/**
 * 趣拍录制导出视频的编码参数。
 */
public class QuPaiContant {

	public static final String DEFAULT_VIDEO_Preset = "faster";
	public static final int DEFAULT_VIDEO_RATE_CRF = 6;
	public static final int DEFAULT_VIDEO_LEVEL = 30;
	public static final String DEFAULT_VIDEO_TUNE = "zerolatency";
	public static final String DEFAULT_VIDEO_MOV_FLAGS_KEY = "movflags";
	public static final String DEFAULT_VIDEO_MOV_FLAGS_VALUE = "+faststart";
}
