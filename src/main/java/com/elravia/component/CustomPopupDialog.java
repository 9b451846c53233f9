/*
 * Builds a title-less dialog whose content is a view supplied by the caller. The dialog sits at
 * the bottom of the screen, spans its full width and is as tall as the content, on a white
 * background.
 */
package com.elravia.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 从底部弹出, 以 view 为内容的对话框
 */
public class CustomPopupDialog extends Dialog {

    /**
     * @param isCancelable     点击外部是否关闭
     * @param isBackCancelable 返回键是否关闭
     * @param onDismissListener 关闭时回调, 可为 null
     */
    public CustomPopupDialog(Context context, View view, boolean isCancelable, boolean isBackCancelable,
                             DialogInterface.OnDismissListener onDismissListener) {
        super(context);
        // The no-title feature must be requested before setContentView, because a window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        setCancelable(isBackCancelable);
        setCanceledOnTouchOutside(isCancelable);
        setOnDismissListener(onDismissListener);
        Window window = getWindow();
        // Styling is skipped if getWindow returns null; MATCH_PARENT width with WRAP_CONTENT
        // height makes the dialog span the screen and grow only as tall as the view.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
