/*
 * Holds shared constants: two custom error codes, URI scheme prefixes, and a cache directory path
 * that is not final and stays null until some code assigns it.
 */
package com.ixvilia.im.model;

public class AmayaConstants {

    public static final int CODE_ERROR_PARSE = 924;// 解析出错
    public static final int CODE_ERROR_SYSTEM = 925;// 系统错误

    public static final String PREFIX_DRAWABLE = "drawable://";
    public static final String PREFIX_FILE = "file://";
    public static final String PREFIX_HTTP = "http://";

    public static String AMAYA_DIR_CACHE;

}
