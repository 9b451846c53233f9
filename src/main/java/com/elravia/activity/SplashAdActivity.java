package com.elravia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/**
 * 开屏页: 短暂停留后进入 MainActivity. container 留给开屏广告.
 */
public class SplashAdActivity extends AppCompatActivity {

    protected FrameLayout container;
    private Handler handler = new Handler();

    private Runnable goMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashAdActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        handler.postDelayed(goMain, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(goMain);
    }
}
