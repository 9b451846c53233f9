/*
 * Base for pages that run without the bound services. It gives them a full-screen title layout and
 * a toast helper that works from any thread.
 */
package com.elravia.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elravia.util.StatusBarUtils;

/**
 * 不需要服务的页面 (登录, 绑定, 找回密码) 的基类.
 */
public class OtherBaseActivity extends AppCompatActivity {

    /**
     * 隐藏标题栏, 状态栏透明 (页面自己留出状态栏高度)
     */
    public void setTitleBarLayout() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        StatusBarUtils.setTranslucentStatus(this);
    }

    /**
     * 可在网络回调线程中调用
     */
    public void showToast(final String message) {
        // Posting to the UI thread lets network callbacks call this directly. The message
        // parameter is final so the runnable can capture it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OtherBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
