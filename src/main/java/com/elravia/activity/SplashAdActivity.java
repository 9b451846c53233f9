/*
 * Launch screen that fills itself with a FrameLayout, hands it to the aggregation splash ad and
 * loads the configured position. The close and failure callbacks both lead to goMain, which opens
 * the main page once and finishes; receive, expose and click do nothing. Resume, pause and destroy
 * are passed on to the ad so it follows the page lifecycle.
 */
package com.elravia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.elravia.application.DjyeApplication;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;

/**
 * 开屏页: container 里显示开屏广告, 广告关闭, 跳过或加载失败后进入 MainActivity.
 */
public class SplashAdActivity extends AppCompatActivity {

    protected FrameLayout container;
    private ADSuyiSplashAd splashAd;
    /**
     * Set by the first goMain call. Without it, a close after a failure, or two closes, would
     * start MainActivity twice.
     */
    private boolean wentMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        splashAd = new ADSuyiSplashAd(this);
        splashAd.setContainer(container);
        splashAd.setListener(new ADSuyiSplashAdListener() {
            @Override
            public void onAdReceive(ADSuyiAdInfo adInfo) {
            }

            @Override
            public void onAdExpose(ADSuyiAdInfo adInfo) {
            }

            @Override
            public void onAdClick(ADSuyiAdInfo adInfo) {
            }

            @Override
            public void onAdClose(ADSuyiAdInfo adInfo) {
                goMain();
            }

            @Override
            public void onAdFailed(ADSuyiError error) {
                goMain();
            }
        });
        splashAd.loadAd(DjyeApplication.SPLASH_AD_POS_ID);
    }

    /**
     * 只进入一次 MainActivity
     */
    private void goMain() {
        if (wentMain) {
            return;
        }
        wentMain = true;
        startActivity(new Intent(SplashAdActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        splashAd.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad when the page is destroyed, which also happens after goMain finishes it.
        splashAd.release();
    }
}
