/*
 * Builds a dialog around the caller's view but does not show it; the caller must call show(). The
 * dialog cannot be cancelled, its window background is transparent and the screen behind it is
 * dimmed by half.
 */
package com.elravia.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class UpgradeAlertDialog {
    public static AlertDialog show(Context context, View view){
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setDimAmount(0.5f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(view);
        return dialog;
    }
}
