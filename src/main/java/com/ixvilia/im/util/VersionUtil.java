/*
 * Shows an update dialog for a Version, with its size in megabytes in the title and its messages
 * one per line. Touching outside does not close the dialog. The confirm button starts the APK
 * download through the DownloadModel instance.
 */
package com.ixvilia.im.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.model.DownloadModel;
import com.ixvilia.im.model.beans.Version;

public final class VersionUtil {

	private static final String TAG = VersionUtil.class.getSimpleName();

	public static void showDialog(Context context, final Version version) {

		// Each message ends with a newline, so messages "a" and "b" give "a\nb\n", and an empty
		// list gives empty content.
		StringBuilder sb = new StringBuilder();
		for (String msg : version.getMsgList()) {
			sb.append(msg + "\n");
		}

		DialogUtil.getDialogBuilder(context)
				.title("新版本( " + version.getSize() + " M)")
				.content(sb.toString())
				.canceledOnTouchOutside(false)
				.negativeText("取消")
				.positiveText("马上更新")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						DownloadModel.instance().downloadApk(version);
					}
				})
				.show();


	}

}
