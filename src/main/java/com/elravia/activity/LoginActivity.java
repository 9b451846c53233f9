/*
 * Login screen with two routes. Username and password go out as one GET request, answered on a
 * background callback thread. On success the returned user id and token are saved to shared
 * preferences under "user", and a handler message brings control back to the main thread for
 * loginSuccess. Social login asks the UMeng share API for the platform profile and then opens
 * BindAccountActivity for a result; result code 2 from that page also leads to loginSuccess, which
 * posts an EventBus message to the page named in the launch extras and closes.
 */
package com.elravia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesUtil;
import com.elravia.util.StatusBarUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录: 账号密码, 或微信 / QQ 授权后绑定已有账号 (BindAccountActivity).
 * 启动时带的 extras (pageName, action, trackId / track_item) 在登录后交回发起页面 (见 loginSuccess).
 */
public class LoginActivity extends OtherBaseActivity {

    /**
     * Matched in onActivityResult to pick out the bind page's result from results that belong to
     * the share API.
     */
    private static final int REQUEST_BIND = 1;

    /**
     * Created while the activity is built on the main thread, so a sendEmptyMessage from the
     * network callback runs loginSuccess on the main thread; what 1 is the only code handled.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loginSuccess();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleBarLayout();
        // Top padding equal to the status bar height keeps the title bar below the translucent
        // status bar that setTitleBarLayout turns on.
        findViewById(R.id.login_title_bar).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText usernameInput = (EditText) findViewById(R.id.username);
                EditText pwdInput = (EditText) findViewById(R.id.password);
                // Both fields are read at click time and sent as typed; empty strings are not
                // checked here and go to the server unchanged.
                doLogin(usernameInput.getText().toString(), pwdInput.getText().toString());
            }
        });
        findViewById(R.id.btn_forget_password).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        findViewById(R.id.btn_wechat_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doOauthLogin(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.btn_qq_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doOauthLogin(SHARE_MEDIA.QQ);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the back key and a successful login, plays this same exit
        // animation.
        overridePendingTransition(0, R.anim.translate_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through finish so that the exit animation above also plays for it.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doLogin(String username, String pwd) {
        final AlertDialog loadingDialog = CustomAlertDialog.showLoading(this);
        // Both values are URL-encoded, and the random _t value, e.g. "_t=0.5317", makes each
        // request URL differ from the last.
        HttpRequest.get(this, "https://i.appserver.example/newapp?a=login&loginname=" + Uri.encode(username) + "&password=" + Uri.encode(pwd) + "&_t=" + Math.random(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
                // The callback runs off the main thread, so the toast goes through showToast,
                // which posts to the UI thread.
                showToast("请求错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loadingDialog.dismiss();
                // The body can be read only once, and it is read before the response is closed.
                String res = response.body().string();
                response.close();
                try {
                    JSONObject resJson = new JSONObject(res);
                    // A missing status, userid, token or errormsg field throws and ends in the
                    // generic failure toast. Any status other than "success" shows the server's
                    // own errormsg instead.
                    if (resJson.getString("status").equals("success")) {
                        JSONObject info = new JSONObject();
                        info.put("userid", resJson.getString("userid"));
                        info.put("token", resJson.getString("token"));
                        SharedPreferencesUtil.setData(LoginActivity.this, "user", info.toString());
                        // Message 1 moves the work to the main thread, because loginSuccess shows
                        // a toast and finishes the activity.
                        messageHandler.sendEmptyMessage(1);
                    } else {
                        showToast(resJson.getString("errormsg"));
                    }
                } catch (Exception e) {
                    showToast("登录失败, 系统错误！");
                }
            }
        });
    }

    /**
     * 微信 / QQ 授权, 拿到 uid 后到绑定页登录并绑定已有账号
     */
    private void doOauthLogin(SHARE_MEDIA platform) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> map) {
                Intent intent = new Intent(LoginActivity.this, BindAccountActivity.class);
                // The bind page receives the platform type and the profile uid as "appkey". Any
                // platform other than WEIXIN is sent as "qq"; only the two social buttons lead
                // here.
                intent.putExtra("type", media == SHARE_MEDIA.WEIXIN ? "weixin" : "qq");
                intent.putExtra("appkey", map.get("uid"));
                startActivityForResult(intent, REQUEST_BIND);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable error) {
                Toast.makeText(LoginActivity.this, "授权失败: " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share API, which completes its authorization flow
        // through this callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 绑定页已保存登录信息
        if (requestCode == REQUEST_BIND && resultCode == 2) {
            loginSuccess();
        }
    }

    /**
     * 已保存 prefs "user": 告诉发起页面 (extra pageName) 后关闭. 带着待办动作 (action) 的发起页面 (播放页)
     * 收到 login_callback 和启动时的 extras, 其它收到 login; 播放页的 login 是"打开登录页", 所以不发给它.
     * 我的页面回到前台时自己重新读取用户信息.
     */
    private void loginSuccess() {
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        // These are the extras the login page was started with. Without a pageName no event is
        // posted and the page simply closes.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("pageName") != null) {
            MessageEvent event = new MessageEvent();
            event.setPageName(extras.getString("pageName"));
            // Only the presence of action is tested. For example, started with pageName
            // "activity.PlayerActivity" and an action, the event is login_callback carrying the
            // whole bundle; without an action it is login.
            event.setType(extras.getString("action") != null ? "login_callback" : "login");
            event.setData(extras);
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
