/*
 * Passes activity results first to the WeChat callback superclass and then to UMShareAPI, so the
 * share SDK also receives them when WeChat returns.
 */
package com.elravia.wxapi;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(WXEntryActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
