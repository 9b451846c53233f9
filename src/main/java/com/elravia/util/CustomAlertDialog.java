/*
 * Builds the shared loading indicator as an AlertDialog: transparent window, no dimming, and it
 * cannot be dismissed with the back key or by touching outside; its content is inflated from
 * common_loading. showLoading also shows the dialog, while createLoading leaves showing to the
 * caller. Either way the caller gets the only reference and must dismiss it.
 */
package com.elravia.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.elravia.R;

public class CustomAlertDialog {

    /**
     * 显示loading
     * @param context
     * @return
     */
    public static AlertDialog showLoading(Context context){
        AlertDialog loading_dialog = new AlertDialog.Builder(context).create();
        loading_dialog.getWindow().setDimAmount(0f);//取消背部灰色背景
        loading_dialog.getWindow().setBackgroundDrawable(new ColorDrawable());//取消白色背景
        loading_dialog.setCancelable(false);//点返回键不插销
        loading_dialog.setCanceledOnTouchOutside(false);//触摸dialog外的地方，dialog不消失
        loading_dialog.setView(LayoutInflater.from(context).inflate(R.layout.common_loading, null));
        loading_dialog.show();
        return loading_dialog;
    }
    /**
     * 创建loading
     * @param context
     * @return
     */
    public static AlertDialog createLoading(Context context){
        // Same setup as showLoading minus show(), for a dialog created ahead and shown later.
        AlertDialog loading_dialog = new AlertDialog.Builder(context).create();
        loading_dialog.getWindow().setDimAmount(0f);//取消背部灰色背景
        loading_dialog.getWindow().setBackgroundDrawable(new ColorDrawable());//取消白色背景
        loading_dialog.setCancelable(false);//点返回键不插销
        loading_dialog.setCanceledOnTouchOutside(false);//触摸dialog外的地方，dialog不消失
        loading_dialog.setView(LayoutInflater.from(context).inflate(R.layout.common_loading, null));
        return loading_dialog;
    }
}
