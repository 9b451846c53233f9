/*
 * Declares start, success and error hooks for an asynchronous task, plus a shared dialog field.
 */
package com.elravia;

import android.support.v7.app.AlertDialog;

public abstract class MessageCallback {

    public AlertDialog dialog;
    public abstract void onStart();
    public abstract void onSuccess(Object result);
    public abstract void onError(String msg);
}
