/*
 * Shows the outcome of a payment as an icon and a message, reached by one of two routes chosen in
 * onCreate. Without a pay_type extra, the WeChat API parses the intent and calls onResp, which
 * passes the BaseResp to showResult; with one, showResult reads status and msg extras straight
 * from the intent. Each button and the back key finish the screen and post a MessageEvent on
 * EventBus of type my_charge_page_reload or my_charge_page_go_home.
 */
package com.elravia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.BaseActivity;
import com.elravia.util.StatusBarUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "微信支付结果";
    /**
     * Created only on the WeChat route in onCreate; onNewIntent reuses it.
     */
    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_charge_notify_fragment);

        StatusBarUtils.setTranslucentStatus(this);


        ImageView ic_close = (ImageView)this.findViewById(R.id.btn_close);
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish, this plays no enter animation for the screen below
                // and translate_out on this one.
                overridePendingTransition(0, R.anim.translate_out);
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("my_charge_page_reload");
                EventBus.getDefault().post(messageEvent);
            }
        });

        // Behaves the same as the close button and also posts my_charge_page_reload.
        Button btn_charge = (Button)this.findViewById(R.id.btn_charge);
        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.translate_out);
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("my_charge_page_reload");
                EventBus.getDefault().post(messageEvent);
            }
        });

        // Unlike the other two buttons, this one posts my_charge_page_go_home.
        Button btn_go_home = (Button)this.findViewById(R.id.btn_go_home);
        btn_go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.translate_out);
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("my_charge_page_go_home");
                EventBus.getDefault().post(messageEvent);
            }
        });

        Intent intent=getIntent();
        // A pay_type extra marks a launch that carries its own status extras. Without it, the
        // intent is treated as a WeChat callback and handed to the SDK, which reports back through
        // onResp.
        if(intent.getStringExtra("pay_type")==null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.handleIntent(getIntent(), this);
        } else {
            showResult(intent);
        }
    }
	
	@Override
	public void onReq(BaseReq req) {}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() matched to the newest callback before the SDK parses it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
        showResult(resp);
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key posts my_charge_page_go_home like the home button, and the key event still
        // goes on to the default handling through super.
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(0, R.anim.translate_out);
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setType("my_charge_page_go_home");
            EventBus.getDefault().post(messageEvent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Accepts either a WeChat BaseResp or the launch Intent, tells them apart with instanceof, and
     * fills the same icon and message views in both cases.
     */
    private void showResult(Object resp){
        ImageView pay_res_img = (ImageView)this.findViewById(R.id.pay_status_icon);
        TextView pay_res_msg = (TextView)this.findViewById(R.id.pay_message);

        if (resp instanceof BaseResp) {
            BaseResp result = (BaseResp) resp;
            Log.i(TAG, "onPayFinish, errCode = " + result.errCode + ", errStr=" + result.errStr);

            RequestOptions requestOptions = RequestOptions.circleCropTransform();
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            // In the WeChat SDK, errCode 0 means success and -2 means the user cancelled. Every
            // other code is shown as a system error.
            if(result.errCode==0){
                Glide.with(this).load(R.drawable.pay_success_icon).apply(requestOptions).into(pay_res_img);
                pay_res_msg.setText("支付成功,Y币实时到账!");
            } else if(result.errCode==-2){
                Glide.with(this).load(R.drawable.pay_error_icon).apply(requestOptions).into(pay_res_img);
                pay_res_msg.setText("您已经取消支付!");
            } else {
                Glide.with(this).load(R.drawable.pay_error_icon).apply(requestOptions).into(pay_res_img);
                pay_res_msg.setText("支付失败, 系统错误");
            }
        } else {
            Intent intent=(Intent)resp;
            String status = intent.getStringExtra("status");

            RequestOptions requestOptions = RequestOptions.circleCropTransform();
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            // For "error" the message comes from the msg extra instead of a fixed string. Any
            // other status gets the system-error text.
            if(status.equals("success")){
                Glide.with(this).load(R.drawable.pay_success_icon).apply(requestOptions).into(pay_res_img);
                pay_res_msg.setText("支付成功,Y币实时到账!");
            } else if(status.equals("error")){
                Glide.with(this).load(R.drawable.pay_error_icon).apply(requestOptions).into(pay_res_img);
                pay_res_msg.setText(intent.getStringExtra("msg"));
            } else {
                Glide.with(this).load(R.drawable.pay_error_icon).apply(requestOptions).into(pay_res_img);
                pay_res_msg.setText("支付失败, 系统错误");
            }
        }
    }
}
