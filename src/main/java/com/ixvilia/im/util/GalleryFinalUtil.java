/*
 * Opens the GalleryFinal image picker in three modes. The first picks one photo with forced square
 * crop, rotate and edit; the second picks one photo with no editing; the third picks up to nine
 * photos with preview, crop and rotate. Each method builds the same colour theme, a mode-specific
 * FunctionConfig and a CoreConfig using UILImageLoader. It then calls GalleryFinal.init before
 * opening the picker, because init replaces the library's global configuration and the open call
 * runs against it. Results reach the caller only through the given callback.
 */
package com.ixvilia.im.util;

import android.content.Context;
import android.graphics.Color;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.ixvilia.im.activity.common.UILImageLoader;

public class GalleryFinalUtil {

    /**
     * 加载独立的GalleryFinal
     * @param context
     * @param callback
     */
    public static void loadSignleAndEidtGalleryFinal(Context context,final GalleryFinal.OnHanlderResultCallback callback) {
        // One colour is used for the title bar, buttons, check marks and crop controls, and it is
        // the same in all three methods.
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setFabNornalColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setFabPressedColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setCheckSelectedColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setCropControlColor(Color.rgb(0xF7, 0xBe, 0x16))
                .build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(false)
                .setForceCrop(true)
                .setMutiSelectMaxSize(1)
                .build();
        //配置imageloader
        ImageLoader imageloader = new UILImageLoader();
        // Debug output and animations are turned off. The same FunctionConfig is passed again to
        // the open call.
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageloader, theme)
                .setDebug(false)
                .setFunctionConfig(functionConfig)
                .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);

        // Request code 1001 is shared by all three modes, so the callback cannot tell the modes
        // apart by code.
        GalleryFinal.openGallerySingle(1001, functionConfig, callback);
    }
    
    public static void loadSignleGalleryFinal(Context context,final GalleryFinal.OnHanlderResultCallback callback) {
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setFabNornalColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setFabPressedColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setCheckSelectedColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setCropControlColor(Color.rgb(0xF7, 0xBe, 0x16))
                .build();
        // Camera is the only extra feature enabled. Edit, crop and rotate are all off, so the
        // photo comes back as picked.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(false)
                .setForceCrop(false)
                .setMutiSelectMaxSize(1)
                .build();
     //配置imageloader
        ImageLoader imageloader = new UILImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageloader, theme)
                .setDebug(false)
                .setFunctionConfig(functionConfig)
                .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);
        
        GalleryFinal.openGallerySingle(1001, functionConfig, callback);
    }

    /**
     * 最多选九张photo
     * @param context
     * @param callback
     */
    public static void loadMutiGalleryFinal(Context context,final GalleryFinal.OnHanlderResultCallback callback) {
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setFabNornalColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setFabPressedColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setCheckSelectedColor(Color.rgb(0xF7, 0xBe, 0x16))
                .setCropControlColor(Color.rgb(0xF7, 0xBe, 0x16))
                .build();
        // Allows up to nine photos with preview. Edit is off while crop and rotate stay on. Unlike
        // the single-photo modes, no force-crop flag is set, so the builder's default applies.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true)
                .setMutiSelectMaxSize(9)
                .build();
        //配置imageloader
        ImageLoader imageloader = new UILImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageloader, theme)
                .setDebug(false)
                .setFunctionConfig(functionConfig)
                .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);

        GalleryFinal.openGalleryMuti(1001, functionConfig, callback);
    }
}
