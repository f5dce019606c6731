// Stand-in for GalleryFinal (cn.finalteam.galleryfinal, not served): replaces cn.finalteam.galleryfinal.GalleryFinal.
// Plain picker: lists the device's pictures (MediaStore, newest first) by path in a system dialog
// on the context given to init; OK hands the chosen ones to the callback. No pictures (or no
// media provider) gives onHanlderFailure. Cancel gives no callback.
package cn.finalteam.galleryfinal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    private static CoreConfig coreConfig;

    /** Picking result; reqeustCode is the code the gallery was opened with. */
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * The config is ignored, so no camera, crop or edit step follows a pick, unlike GalleryFinal,
     * which acts on these settings.
     */
    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, 1, callback);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        // Only the limit is read from the config, and a limit below 1 becomes 1, which gives the
        // single-choice list.
        open(requestCode, Math.max(1, config.getMaxSize()), callback);
    }

    private static void open(final int requestCode, final int maxSize, final OnHanlderResultCallback callback) {
        Context context = coreConfig.getContext();
        final String[] paths = queryPicturePaths(context);
        if (paths.length == 0) {
            callback.onHanlderFailure(requestCode, "没有找到图片");
            return;
        }
        final boolean[] checked = new boolean[paths.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(maxSize == 1 ? "选择图片" : "选择图片(最多" + maxSize + "张)")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<PhotoInfo> result = new ArrayList<PhotoInfo>();
                        for (int i = 0; i < paths.length; i++) {
                            if (checked[i]) {
                                PhotoInfo info = new PhotoInfo();
                                info.setPhotoPath(paths[i]);
                                result.add(info);
                            }
                        }
                        if (!result.isEmpty()) {
                            callback.onHanlderSuccess(requestCode, result);
                        }
                    }
                });
        if (maxSize == 1) {
            builder.setSingleChoiceItems(paths, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < checked.length; i++) {
                        checked[i] = i == which;
                    }
                }
            });
        } else {
            builder.setMultiChoiceItems(paths, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    int count = 0;
                    for (boolean c : checked) {
                        if (c) {
                            count++;
                        }
                    }
                    if (isChecked && count > maxSize) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    }
                }
            });
        }
        builder.show();
    }

    private static String[] queryPicturePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return paths.toArray(new String[paths.size()]);
    }
}
