/*
 * Binds a third-party account (the intent's "type", "weixin" or another value) to an app account
 * by chaining two HTTP requests. The bind button calls doLogin with the entered username and
 * password. A successful login reply is reduced to its userid and token and posted to
 * messageHandler as message 1, which calls doBind. A successful bind stores that userid/token JSON
 * under "user" and posts message 2, which sets result code 2 and closes the screen through the
 * back button's own listener. Each request shows a loading dialog that both network callbacks
 * dismiss, and any failure only shows a toast and leaves the screen open.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravia.R;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesUtil;
import com.elravia.util.StatusBarUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class BindAccountActivity extends OtherBaseActivity {
    /**
     * Read once in onCreate; doBind calls equals on it, so it must be non-null by the time a login
     * succeeds.
     */
    private String type;
    /**
     * Passed through unchanged as the appkey parameter of the bind request.
     */
    private String appkey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        setTitleBarLayout();
        // The first child of the root LinearLayout gets top padding of the status bar height plus
        // 100 px, so its content starts below the status bar.
        int statusHeight = StatusBarUtils.getStatusBarHeight(this);
        LinearLayout linearLayout = (LinearLayout)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
        linearLayout.getChildAt(0).setPadding(0, statusHeight+100, 0, 0);
        Intent intent = getIntent();
        this.type = intent.getStringExtra("type"); //weixin or qq
        this.appkey = intent.getStringExtra("appkey");
        //返回按钮事件
        ImageView btnBack = (ImageView) this.findViewById(R.id.btn_back);
        // The handler's message 2 triggers this listener with performClick, so closing after a
        // bind uses the same finish and slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        Button btnBind = (Button) this.findViewById(R.id.btn_bind);
        btnBind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The fields are read at click time and passed on without any check, so empty
                // input still sends a request.
                EditText usernameInput = (EditText) BindAccountActivity.this.findViewById(R.id.username);
                EditText pwdInput = (EditText) BindAccountActivity.this.findViewById(R.id.password);
                BindAccountActivity.this.doLogin(usernameInput.getText().toString(), pwdInput.getText().toString());
            }
        });
    }

    /**
     * Back finishes with the slide animation; every key, back included, is still handed to the
     * superclass afterwards.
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
     * Created with the activity, so its messages run on the main thread; network callbacks post
     * here instead of touching views directly. what 1 carries the login JSON, what 2 carries
     * nothing; other values are ignored.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //login success
                    JSONObject data = (JSONObject) msg.obj;
                    // Starting the bind from here means it runs only after a successful login and
                    // with that login's userid and token.
                    doBind(data);
                    break;
                case 2: //bind success
                    // Result code 2 with no data is how the calling screen learns that the bind
                    // succeeded.
                    setResult(2, null);
                    ImageView btnBack = (ImageView) BindAccountActivity.this.findViewById(R.id.btn_back);
                    btnBack.performClick();
                    break;
            }
        }
    };

    private void doLogin(String username, String pwd) {
        // The username and password are URL-encoded, and a random _t makes every request URL
        // different.
        final AlertDialog loadingDialog = CustomAlertDialog.showLoading(this);
        HttpRequest.get(this, "https://i.appserver.example/newapp?a=login&loginname="+Uri.encode(username)+"&password="+Uri.encode(pwd)+"&_t="+Math.random(), new Callback(){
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
                    // Only an exact "success" status moves on; any other value shows the server's
                    // errormsg text.
                    if (status.equals("success")){
                        // A fresh object keeps only userid and token; if either is missing,
                        // getString throws and the generic failure toast is shown instead.
                        JSONObject info = new JSONObject();
                        info.put("userid", res_json.getString("userid"));
                        info.put("token", res_json.getString("token"));
                        Message message = new Message();
                        message.what = 1;
                        message.obj = info;
                        messageHandler.sendMessage(message);
                    }
                    else{
                        String msg = res_json.getString("errormsg");
                        showToast(msg);
                    }
                }
                catch (Exception e){
                    showToast("绑定失败, 系统错误！");
                }
            }
        });
    }

    /**
     * The JSON object comes from the login step and is reused later as the stored user record.
     */
    private void doBind(final JSONObject data){
        String userid = null;
        String token = null;
        // If either field is missing, the empty catch leaves it null and the text "null" is put
        // into the request URL.
        try{
            userid = data.getString("userid");
            token = data.getString("token");
        }catch (Exception e){

        }
        final AlertDialog loadingDialog = CustomAlertDialog.showLoading(this);
        // The action is "appwxbd" when type equals "weixin" and "appqqbd" for any other value; a
        // random _t makes every URL different.
        HttpRequest.get(this, "https://i.appserver.example/newapp?a="+(type.equals("weixin")?"appwxbd":"appqqbd")+"&userid="+userid+"&token="+token+"&appkey="+this.appkey+"&_t="+Math.random(), new Callback(){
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
                    if (status.equals("success")){
                        // The user record is saved only after the bind succeeds, as the login
                        // JSON's string form with exactly the userid and token keys.
                        SharedPreferencesUtil.setData(BindAccountActivity.this, "user", data.toString());
                        Message message = new Message();
                        message.what = 2;
                        // Message 2 carries no obj; the handler only needs the what code.
                        messageHandler.sendMessage(message);
                    }
                    else{
                        showToast(res_json.getString("errormsg"));
                    }
                }
                catch (Exception e){
                    showToast("绑定失败, 系统错误！");
                }
            }
        });
    }
}
