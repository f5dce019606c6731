/*
 * Builds and shows MaterialDialog dialogs and PopupWindows that share light-theme styling.
 * getDialogBuilder supplies the common base: light theme, button colours and cancel on outside
 * touch. The alert, success, warning, error and stacked variants extend that base, overriding
 * colours or outside-touch behaviour where needed. One loading dialog and one popup are kept in
 * static fields so later calls can dismiss them. Most get* methods return a dialog or builder for
 * the caller to show, while the show* methods and getListDialog display it at once.
 */
package com.ixvilia.im.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixvilia.im.R;

import java.util.Collection;
import java.util.List;

public class DialogUtil
{
	private static final String TAG = DialogUtil.class.getSimpleName();
	/**
	 * Holds only the latest loading dialog; each showLodingView call overwrites it.
	 */
	private static MaterialDialog loadingView = null;
	/**
	 * This is the single popup currently tracked. showPopupWindow and getPopupWindow set it, and
	 * dismisPopupWindow clears it.
	 */
	private static PopupWindow popupWindow = null;
	
	public static void showLodingView(Context context,String message)
	{
		loadingView = new MaterialDialog.Builder(context)
				.progress(true, 0)
				.progressIndeterminateStyle(false)
				.build();
		// A null or empty message leaves the progress dialog without text.
		if(StringUtil.isNotEmpty(message))
		loadingView.setContent(message);
		loadingView.show();
	}
	
	public static void dismissLodingView()
	{
		try
		{
			// The isShowing check avoids dismissing a dialog that is already closed. Any exception
			// during dismissal is logged instead of thrown.
			if(loadingView != null && loadingView.isShowing())
			{
				loadingView.dismiss();
			}
			
		} catch (Exception e)
		{
			MyLog.e(TAG,e);
		}
	}
	
	/**
	 * 不带标题的列表对话框
	 * @param context
	 * @param items
	 * @param listCallback
	 */
	public static void showNotitleListDialog(Context context,
                                       Collection<String> items,MaterialDialog.ListCallback listCallback){

		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.items(items)
				.itemsGravity(GravityEnum.CENTER)
				.itemsColorRes(R.color.gray_313131)
				.itemsCallback(listCallback)
				.theme(Theme.LIGHT)
				.canceledOnTouchOutside(true)
				.build();

		// Gravity and width are applied to the built dialog's window before show() is called.
		Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DisplayUtil.dip2px(context, 300.f); //设置宽度
		dialog.show();
	}
	
	/**
	 * 列表对话框
	 * @param context
	 * @param items
	 * @param listCallback
	 */
	public static void showListDialog(String title,Context context,
                                       Collection<String> items,MaterialDialog.ListCallback listCallback){

		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.title(title)
				.items(items)
				.itemsGravity(GravityEnum.CENTER)
				.itemsColorRes(R.color.gray_313131)
				.itemsCallback(listCallback)
				.theme(Theme.LIGHT)
				.canceledOnTouchOutside(true)
				.positiveText("确定")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.build();

		dialog.show();
	}
	
	
	/**
	 * 列表选择对话框
	 * @param context
	 * @param items
	 * @param listener
	 */
	public static void getListDialog(Context context,String title,List<String> items,MaterialDialog.ListCallback listener){
		MaterialDialog dialog = new MaterialDialog.Builder(context)
			.items(items)
			.itemsGravity(GravityEnum.START)
			.itemsColorRes(R.color.gray_313131)
			.itemsCallback(listener)
			.theme(Theme.LIGHT)
			.build();
		// The title is set after build() and only when non-empty, so otherwise no title is given.
		if(StringUtil.isNotEmpty(title))
			dialog.setTitle(title);
		
		Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DisplayUtil.dip2px(context, 300.f); //设置宽度
        
		dialog.show();
	}
	
	/**
	 * This is the base builder that the alert variants share. Callers may chain more settings, and
	 * later calls override these colours.
	 */
	public static MaterialDialog.Builder getDialogBuilder(Context context) {
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.positiveColorRes(R.color.green_common)
				.negativeColorRes(R.color.gray_616161);
		dialogBuilder.canceledOnTouchOutside(true);
		return dialogBuilder;
	}
	
	/**
	 * 获取dialog
	 * @param context
	 * @return
	 */
	public static MaterialDialog.Builder getTouchCancleDialogBuilder(Context context) {
		// Produces the same configuration as getDialogBuilder.
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.positiveColorRes(R.color.green_common)
				.negativeColorRes(R.color.gray_616161);
		dialogBuilder.canceledOnTouchOutside(true);
		return dialogBuilder;
	}
	
	
	/*普通提示对话框，只有右键*/
	public static MaterialDialog getAlertDialog(Context context, String title, String msg, MaterialDialog.SingleButtonCallback callback) {
		// The positive button runs the caller's callback, and its colour overrides the base
		// positive colour. Outside touches cancel this dialog.
		MaterialDialog dialog = getDialogBuilder(context)
				.title(title)
				.content(msg)	//内容	
				.positiveText("确定")
				.positiveColorRes(R.color.blue_003399)
				.onPositive(callback)
				.canceledOnTouchOutside(true)
				.build();
		return dialog;
	}
	
	/*普通提示对话框，只有右键，点击关闭*/
	public static MaterialDialog getAlertDialog(Context context, String title, String msg) {
		// Unlike the callback variant, the button just dismisses the dialog. Outside touches no
		// longer cancel it, which overrides the base builder's setting.
		MaterialDialog dialog = getDialogBuilder(context)
				.title(title)
				.content(msg)	//内容	
				.positiveText("确定")
				.positiveColorRes(R.color.blue_003399)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.canceledOnTouchOutside(false)
				.build();
		return dialog;
	}
	
	/*普通提示对话框，只有右键*/
	public static MaterialDialog getSuccessAlertDialog(Context context, String title, String msg) {
		// The title and button use one colour, and outside touches do not cancel.
		MaterialDialog dialog = getDialogBuilder(context)
				.title(title)
				.titleColorRes(R.color.green_common) //标题
				.content(msg)	//内容	
				.positiveText("确定")
				.positiveColorRes(R.color.green_common)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.canceledOnTouchOutside(false)
				.build();
		return dialog;
	}
	
	/*警告对话框，带确定与取消*/
	public static MaterialDialog getWarnAlertDialog(Context context, String title, String msg, MaterialDialog.SingleButtonCallback callback) {
		// Cancel only dismisses the dialog, while confirm is handed entirely to the caller's
		// callback.
		MaterialDialog dialog = getDialogBuilder(context)
				.title(title)
				.titleColorRes(R.color.orange_ff9900) //标题
				.contentColorRes(R.color.gray_313131)
				.content(msg)	//内容
				.positiveText("确定")
				.positiveColorRes(R.color.green_common)
				.negativeText("取消")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.onPositive(callback)
				.canceledOnTouchOutside(true)
				.build();
		return dialog;
	}
	
	/**
	 * 堆叠的对话框
	 * @param context
	 * @return
	 */
	public static MaterialDialog.Builder getStackDialogBuilder(Context context) {
		// No button texts are set here, so the caller adds them; once given text, the neutral
		// button just dismisses. Buttons are forced into a centred vertical stack, with white text
		// over the stacked selector drawable.
		MaterialDialog.Builder builder = getDialogBuilder(context)
				.titleColorRes(R.color.gray_313131)
				.forceStacking(true) //是否强制纵向排列
				.btnSelectorStacked(R.drawable.md_btn_selector_red)  //选中的样式
				.btnStackedGravity(GravityEnum.CENTER) //底部按钮居中显示
				.positiveColorRes(R.color.white)
				.negativeColorRes(R.color.white)
				.neutralColorRes(R.color.white)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                ;
		return builder;
	}
	
	/*错误提示对话框*/
	public static MaterialDialog getErrorAlertDialog(Context context, String title, String msg) {
		MaterialDialog dialog = getDialogBuilder(context)
				.title(title)
				.titleColorRes(R.color.red_common) //标题
				.content(msg)	//内容	
				.positiveText("确定")
				.positiveColorRes(R.color.gray_313131)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).canceledOnTouchOutside(false)
				.build();
		return dialog;
	}
	
    /**
     * Accepts null. Dismissal errors are logged rather than thrown.
     */
    public static void dismissDialog(MaterialDialog materialDialog) {
        if (materialDialog != null) {
            try {
                materialDialog.dismiss();
            } catch (Exception ex) {
                MyLog.e(TAG, ex);
            }
        }
    }
    
    /*
     * showPopupWindow
     */
    public static void showPopupWindow(Context context, View layout, View anchor, int offsetX, int offsetY) {
        // Closes any popup still tracked, so only one popup is open and referenced at a time.
        dismisPopupWindow(context);
        // Measuring with UNSPECIFIED specs lets the layout report its natural size, which becomes
        // the popup's fixed width and height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heightSpec);
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();

        popupWindow = new PopupWindow(layout, width, height);
        //允许退出
        popupWindow.setOutsideTouchable(true);
        // With focus and a background drawable set, the back key and outside touches can close the
        // popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

        // Shows the popup below anchor, shifted by offsetX and offsetY.
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }
    
    /*
     * getPopupWindow
     */
    public static PopupWindow getPopupWindow(Context context, View layout) {
        // Uses the same setup as showPopupWindow but does not show the popup. The returned popup
        // stays tracked, so dismisPopupWindow can still close it.
        dismisPopupWindow(context);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heightSpec);
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();

        popupWindow = new PopupWindow(layout, width, height);
        //允许退出
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

        return popupWindow;
    }
    
    /*
     * dismisPopupWindow
     */
    public static void dismisPopupWindow(Context context) {
        try {
            // Clearing the field after dismissal makes repeated calls no-ops.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception ex) {
            MyLog.e(TAG, ex);
        }
    }
}
