/*
 * Lets the logged-in user top up their balance. When the page is shown it resets the amount and
 * payment choices and fetches the balance. Pay asks the server for an order and passes it to the
 * WeChat SDK. Both requests come back through onRequestGetSuccess and are told apart by
 * page_request_type, "getinfo" or "wxpay". EventBus messages reload the page or send it back;
 * going back is put off until this page is resumed again.
 */
package com.elravia.fragment.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.adapter.RadioButtonAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.NeedLoginFragment;
import com.elravia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Y币充值: 选金额和支付方式, 向服务器下单, 交给微信支付; 结果由 WXPayEntryActivity 显示.
 */
public class MyChargeFragment extends NeedLoginFragment implements View.OnClickListener {

    /**
     * App id passed to both createWXAPI and registerApp; it is separate from the appid field
     * carried by each server order.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private TextView balanceView;
    private RadioGroup amountGroup;
    private AutoHeightGridView paymentList;
    /**
     * Each entry holds payment_type, payment_icon and payment_name for RadioButtonAdapter; pay
     * checks the checked position against this list's size.
     */
    private List<Map<String, Object>> paymentWays = new ArrayList<>();
    // 结果页在前台时收到回首页消息, 等本页回到前台再返回
    private boolean goHomePending = false;

    @Override
    public void onCreatedView(View view) {
        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);
        Button payBtn = (Button) view.findViewById(R.id.btn_pay);
        payBtn.setOnClickListener(this);

        balanceView = (TextView) view.findViewById(R.id.charge_balance);
        amountGroup = (RadioGroup) view.findViewById(R.id.charge_amount);

        // onCreatedView runs once per fragment instance, so this single entry is never added
        // twice, and the list always has one item at position 0.
        Map<String, Object> wxpay = new HashMap<String, Object>();
        wxpay.put("payment_type", "wxpay");
        wxpay.put("payment_icon", R.drawable.umeng_socialize_wechat);
        wxpay.put("payment_name", "微信支付");
        paymentWays.add(wxpay);
        paymentList = (AutoHeightGridView) view.findViewById(R.id.payment_list);
        paymentList.setAdapter(new RadioButtonAdapter(getActivity(), paymentWays, R.layout.common_payment_item));
    }

    @Override
    protected void onLoadPage() {
        // Every load resets the choices to the amount group's first child and the first payment
        // entry; the balance shows "-" until the getinfo reply arrives.
        amountGroup.check(amountGroup.getChildAt(0).getId());
        paymentList.setItemChecked(0, true);
        balanceView.setText("当前余额: -");
        String url = "https://i.appserver.example/newapp?a=getinfo&userid=" + userId + "&token=" + userToken;
        // false means no loading dialog and no network-failure toast for this background balance
        // fetch.
        getRequest(url, null, "getinfo", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A go-home message that arrived while another screen was in front is handled here, after
        // BaseFragment's own resume logic has run.
        if (goHomePending) {
            goHomePending = false;
            back();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            back();
        } else if (v.getId() == R.id.btn_pay) {
            pay();
        }
    }

    private void pay() {
        // With nothing checked, the group returns -1 and findViewById(-1) returns null, which the
        // next check catches as a missing choice.
        RadioButton amount = (RadioButton) rootView.findViewById(amountGroup.getCheckedRadioButtonId());
        int position = paymentList.getCheckedItemPosition();
        if (amount == null || position < 0 || position >= paymentWays.size()) {
            Toast.makeText(getActivity(), "请选择充值金额和支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // 目前只有微信支付
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("userid", userId);
        params.put("token", userToken);
        // The amount is the checked button's tag; a button with no tag sends an empty money value,
        // because getRequest turns null into "".
        params.put("money", amount.getTag());
        params.put("_t", Math.random());
        // true shows the loading dialog and a toast on network failure, since the user pressed
        // pay.
        getRequest("https://i.appserver.example/newapp?a=wxpay", params, "wxpay", true);
    }

    @Override
    protected void onRequestGetSuccess(JSONObject response) {
        try {
            String type = response.getString("page_request_type");
            if (type.equals("getinfo")) {
                // Reads "gold" from the getinfo reply; if the field is missing, the catch shows
                // the generic error.
                balanceView.setText("当前余额: " + response.getString("gold") + " Y币");
            } else if (type.equals("wxpay")) {
                sendPayReq(response);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把服务器订单交给微信; 调不起微信 (未安装等) 时直接打开结果页显示失败
     */
    private void sendPayReq(JSONObject order) {
        boolean sent;
        // A missing order field, or any exception from the SDK, counts the same as sendReq
        // returning false.
        try {
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WECHAT_APP_ID);
            api.registerApp(WECHAT_APP_ID);
            sent = api.sendReq(req);
        } catch (Exception e) {
            sent = false;
        }
        if (!sent) {
            // The payment result screen is opened directly with status "error", so the user sees a
            // failure when WeChat could not be launched.
            Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
            intent.putExtra("pay_type", "wxpay");
            intent.putExtra("status", "error");
            intent.putExtra("msg", "支付失败, 未能打开微信客户端");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_slient);
        }
    }

    @Override
    public void eventProcess(MessageEvent event) {
        // my_charge_page_reload calls onLoadPage directly, bypassing isLoaded, so the defaults are
        // re-selected and the balance is fetched again.
        if (event.getType().equals("my_charge_page_reload")) {
            onLoadPage();
        } else if (event.getType().equals("my_charge_page_go_home")) {
            // back runs at once only while this page is resumed; otherwise goHomePending defers it
            // to onResume.
            if (isResumed()) {
                back();
            } else {
                goHomePending = true;
            }
        }
    }
}
