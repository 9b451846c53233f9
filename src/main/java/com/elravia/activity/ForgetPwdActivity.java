/*
 * Sends a password-recovery request for the entered email. The button calls doForget, which shows
 * a loading dialog and issues a GET. On a "success" status it posts to messageHandler, which
 * closes the screen by clicking the back button, and it asks for a confirmation toast. Request
 * failures, error statuses and unreadable replies only show a toast and keep the screen open.
 */
package com.elravia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elravia.R;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ForgetPwdActivity extends OtherBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        setTitleBarLayout();
        //返回按钮事件
        ImageView btnBack = (ImageView) this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        Button btnForget = (Button) this.findViewById(R.id.btn_forgetpwd);
        btnForget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The email is read at click time and sent without any check, so empty input still
                // sends a request.
                EditText input = (EditText) ForgetPwdActivity.this.findViewById(R.id.email);
                ForgetPwdActivity.this.doForget(input.getText().toString());
            }
        });
    }

    /**
     * Back finishes with the slide animation; every key is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按钮返回事件判断
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores msg.what: any message it receives closes the screen through the back button's
     * listener, so finishing and the animation match a manual back press.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageView btnBack = (ImageView) ForgetPwdActivity.this.findViewById(R.id.btn_back);
            btnBack.performClick();
        }
    };

    private void doForget(String email) {
        final AlertDialog loadingDialog = CustomAlertDialog.showLoading(this);
        // The email is URL-encoded, and a random _t makes every request URL different.
        HttpRequest.get(this, "http://i.appserver.example/newapp?a=lostpassword&email="+Uri.encode(email)+"&_t="+Math.random(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
                showToast("请求错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loadingDialog.dismiss();
                String res = response.body().string();

                try {
                    JSONObject res_json = new JSONObject(res);
                    String status = res_json.getString("status");
                    // Only an exact "success" status closes the screen; any other status shows the
                    // server's errormsg text.
                    if (status.equals("success")) {
                        // Closing goes through the handler so it runs on the main thread; the
                        // toast is requested right after the close is queued.
                        messageHandler.sendEmptyMessage(1);
                        showToast("密码找回成功, 请查收邮件");
                    }
                    else{
                        String msg = res_json.getString("errormsg");
                        showToast(msg);
                    }
                }
                catch (Exception e){
                    showToast("系统错误,密码找回失败");
                }
            }
        });
    }
}
