// Stand-in for the Umeng share SDK (not served): the screen WeChat returns to after a share or
// sign-in. This stand-in's shares and sign-ins never go through WeChat, so there is no reply to
// handle and the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
