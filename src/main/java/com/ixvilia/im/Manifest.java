package com.ixvilia.im;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.ixvilia.im.permission.MIPUSH_RECEIVE";
    /** 自定义权限 */
    public static final String im = "getui.permission.GetuiService.com.ixvilia.im";
  }
}
