/*
 * Shows whether the signed-in user has WeChat and QQ login bound, and lets them bind or unbind
 * each one. On page load it fetches the user's info from the server and builds two grid entries
 * whose status comes from the wxkey and qqkey fields. Tapping an entry checks that the platform
 * app is installed. Binding first asks UMShareAPI for the platform's user info and sends the
 * returned uid to the server. Unbinding asks for confirmation, sends the unbind request and clears
 * the local authorization. Every server reply comes back through onRequestGetSuccess, which
 * branches on page_request_type and reloads the page after any successful bind or unbind.
 */
package com.elravia.fragment.my;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.ShejiaoAccountAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.NeedLoginFragment;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.SharedPreferencesUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The page layout is found by child position rather than by id, so the view passed to
 * onCreatedView must be a LinearLayout with the status block at index 1 and the content at index
 * 2.
 */
public class MyBindFragment extends NeedLoginFragment implements View.OnClickListener {

    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;
    /**
     * Each entry holds account_type, account_name, account_icon and a Boolean status. The list is
     * cleared and refilled in place rather than replaced, so it stays the same object that was
     * passed to the adapter.
     */
    protected List<Map<String, Object>> accountList = new ArrayList<>();
    protected AutoHeightGridView gridView;
    protected LinearLayout pageLayout;
    /**
     * Created once in onCreatedView; doBind shows it and the bind callbacks or onHomeKeyClicked
     * dismiss it.
     */
    private AlertDialog loadingDialog;

    @Override
    public void onCreatedView(View view) {
        // 初始化控件
        LinearLayout container = (LinearLayout) view;
        // Inside the status block, the order must be progress bar, image, then text, or the casts
        // below fail.
        this.errorLayout = (LinearLayout) container.getChildAt(1);
        this.statusLoading = (ProgressBar) this.errorLayout.getChildAt(0);
        this.statusPhoto = (ImageView) this.errorLayout.getChildAt(1);
        this.statusText = (TextView) this.errorLayout.getChildAt(2);
        this.pageLayout = (LinearLayout) container.getChildAt(2);

        // 绑定关闭事件
        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);

        // 初始化绑定列表
        this.gridView = (AutoHeightGridView) this.pageLayout.findViewById(R.id.account_list);
        // The adapter receives accountList itself, so later changes to the list appear after
        // notifyDataSetChanged.
        ShejiaoAccountAdapter adapter = new ShejiaoAccountAdapter(this.getActivity(), this.accountList,
                R.layout.common_shejiao_account_item);
        this.gridView.setAdapter(adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position indexes accountList directly; after a load it holds WeChat at 0 and
                // QQ at 1.
                Map<String, Object> account = MyBindFragment.this.accountList.get(position);
                // 已绑定则执行解绑，否则执行绑定
                Boolean bound = (Boolean) account.get("status");
                // 执行相应的绑定或解绑操作
                String accountType = account.get("account_type").toString();
                // 在执行操作前, 判断该平台是否安装了客户端
                MainActivity activity = (MainActivity) getActivity();
                // Types other than wechat and qq skip the install check and go straight to bind or
                // unbind.
                if (accountType.equals("wechat")) {
                    if (!activity.isWeChatAppInstalled()) {
                        Toast.makeText(MyBindFragment.this.getActivity(), "微信客户端未安装", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (accountType.equals("qq")) {
                    if (!activity.isQQAppInstalled()) {
                        Toast.makeText(MyBindFragment.this.getActivity(), "QQ客户端未安装", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Unboxes the stored status, which is always set from a boolean expression when
                // the list is built.
                if (bound) {
                    MyBindFragment.this.doUnbind(accountType);
                } else {
                    MyBindFragment.this.doBind(accountType);
                }
            }
        });

        // 初始响应加载对话
        this.loadingDialog = CustomAlertDialog.createLoading(this.getActivity());
    }

    @Override
    protected void onLoadPage() {
        this.loadData();
    }

    private void loadData() {
        // Hides the content and shows the spinner until a response arrives.
        this.switchStatus(1);
        // 数据接口url
        String url;
        JSONObject user = SharedPreferencesUtil.getData(this.getActivity(), "user");
        String userid = null;
        String token = null;
        // Any missing user field is swallowed, leaving userid or token null, and concatenation
        // writes it into the URL as the text "null".
        try {
            userid = user.getString("userid");
            token = user.getString("token");
        } catch (Exception e) {
        }
        // The random _t value makes each request URL different.
        url = "https://i.app-host.example/newapp?a=getinfo&userid=" + userid + "&token=" + token + "&_t=" + Math.random();

        HashMap<String, String> params = new HashMap<>();
        // Sends no request type, unlike the bind and unbind calls. The account list is built only
        // in the final else branch of onRequestGetSuccess, which handles any page_request_type
        // other than the four bind and unbind values.
        this.getRequest(url, params, false);
    }

    // 1: 加载中, 2: 加载失败, 3: 正常显示, 4: 无数据
    protected void switchStatus(Integer status) {
        if (status == 1) {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.statusLoading.setVisibility(View.VISIBLE);
            this.statusPhoto.setVisibility(View.GONE);
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText("正在努力加载中...");
            this.pageLayout.setVisibility(View.GONE);
        } else if (status == 2) {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.statusLoading.setVisibility(View.GONE);
            this.statusPhoto.setVisibility(View.VISIBLE);
            // Status images are loaded with Glide using full disk caching.
            RequestOptions o = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this.getActivity()).load(R.drawable.load_error).apply(o).into(this.statusPhoto);
            this.statusText.setVisibility(View.GONE);
            this.statusText.setText("网络不给力, 加载失败!");
            this.pageLayout.setVisibility(View.GONE);
        } else if (status == 3) {
            this.errorLayout.setVisibility(View.GONE);
            this.pageLayout.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            // Leaves statusText untouched apart from hiding it.
            this.errorLayout.setVisibility(View.VISIBLE);
            this.statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions o = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this.getActivity()).load(R.drawable.load_nodata).apply(o).into(this.statusPhoto);
            this.statusText.setVisibility(View.GONE);
            this.statusLoading.setVisibility(View.GONE);
            this.pageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRequestGetSuccess(JSONObject response) {
        // 判断操作提交类型
        String type = null;
        try {
            // switchStatus(3) runs only if the reply has page_request_type; otherwise type stays
            // null.
            type = response.getString("page_request_type");
            // 切换到页面显示状态
            this.switchStatus(3);
        } catch (Exception e) {
        }
        // The four type strings match those passed by doBind and doUnbind.
        if (type.equals("wechat_bind")) {
            // 成功执行微信绑定的情况
            Toast.makeText(this.getActivity(), "微信登录绑定成功", Toast.LENGTH_SHORT).show();
            // 重新调用onLoadPage方法
            this.onLoadPage();
        } else if (type.equals("wechat_unbind")) {
            // 成功执行微信解绑定的情况
            Toast.makeText(this.getActivity(), "微信登录解绑成功", Toast.LENGTH_SHORT).show();
            this.onLoadPage();
        } else if (type.equals("qq_bind")) {
            // 成功执行qq绑定的情况
            Toast.makeText(this.getActivity(), "QQ登录绑定成功", Toast.LENGTH_SHORT).show();
            this.onLoadPage();
        } else if (type.equals("qq_unbind")) {
            // 成功执行qq解绑定的情况
            Toast.makeText(this.getActivity(), "QQ登录解绑成功", Toast.LENGTH_SHORT).show();
            this.onLoadPage();
        } else {
            try {
                // Clearing first stops repeated loads from adding duplicate entries.
                this.accountList.clear();
                // 微信登录账户信息
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("account_type", "wechat");
                map.put("account_name", "微信登录");
                map.put("account_icon", R.drawable.umeng_socialize_wechat);
                // An entry counts as bound when the key is non-empty: wxkey "" gives false, so a
                // tap calls doBind; any non-empty key gives true and leads to doUnbind. A missing
                // key throws and switches to the failure state.
                map.put("status", response.getString("wxkey").length() != 0);
                this.accountList.add(map);
                // QQ登录账户信息
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("account_type", "qq");
                map2.put("account_name", "QQ登录");
                map2.put("account_icon", R.drawable.umeng_socialize_qq);
                map2.put("status", response.getString("qqkey").length() != 0);
                this.accountList.add(map2);
                ((ShejiaoAccountAdapter) this.gridView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                // 数据错误
                this.switchStatus(2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        if (v.getId() == R.id.btn_close) {
            this.back();
        }
    }

    // 解除绑定
    private void doUnbind(final String accountType) {
        // Any type other than wechat is treated as QQ here.
        String act = accountType.equals("wechat") ? "appwxjb"
                : "appqqjb";
        String type = accountType.equals("wechat") ? "wechat_unbind"
                : "qq_unbind";
        // Nothing is sent until the user confirms; the cancel button just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).setTitle("提示").setMessage("确定解除绑定吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // 确定按钮对应点击后执行的动作
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // 执行解绑操作
                        JSONObject user = SharedPreferencesUtil.getData(
                                MyBindFragment.this.getActivity(), "user");
                        String userid = null;
                        String token = null;
                        try {
                            userid = user.getString("userid");
                            token = user.getString("token");
                        } catch (Exception e) {
                        }
                        // 组织数据接口URL
                        String url = "https://i.app-host.example/newapp?a=" + act + "&userid=" + userid + "&token=" + token
                                + "&_t=" + Math.random();
                        // The type string passed here is what onRequestGetSuccess branches on
                        // after a successful unbind.
                        MyBindFragment.this.getRequest(url, new HashMap<String, String>(),
                                type, true);

                        // 清除第三方的授权信息
                        SHARE_MEDIA platform;
                        if (accountType.equals("wechat")) {
                            platform = SHARE_MEDIA.WEIXIN;
                        } else {
                            platform = SHARE_MEDIA.QQ;
                        }
                        // The local authorization is cleared right after the server request is
                        // started, without waiting for its result. Every callback is empty, so the
                        // outcome of deleteOauth is ignored.
                        UMShareAPI.get(MyBindFragment.this.getActivity()).deleteOauth(
                                MyBindFragment.this.getActivity(), platform, new UMAuthListener() {

                                    @Override
                                    public void onStart(SHARE_MEDIA media) {
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA media, int action, Throwable error) {
                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA media, int action) {
                                    }
                                });
                    }
                }).setNegativeButton("取消", null).create();
        // A touch outside will not dismiss the dialog; the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 执行绑定
    private void doBind(String accountType) {
        // Kept on screen until the SDK callback reports an error, completion or cancellation.
        this.loadingDialog.show();
        // 微信或QQ平台
        final SHARE_MEDIA platform =
                accountType.equals("wechat") ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.QQ;
        // 获取第三方信息接口
        UMShareAPI.get(this.getActivity()).getPlatformInfo(this.getActivity(), platform, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable error) {
                // The SDK's error message is shown as the toast text.
                MyBindFragment.this.loadingDialog.dismiss();
                Toast.makeText(MyBindFragment.this.getActivity(),
                        error.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                MyBindFragment.this.loadingDialog.dismiss();
                // 接口名,类型
                String act = platform == SHARE_MEDIA.WEIXIN ? "appwxbd" : "appqqbd";
                String type = platform == SHARE_MEDIA.WEIXIN ? "wechat_bind" : "qq_bind";
                // 执行绑定操作
                JSONObject user = SharedPreferencesUtil.getData(
                        MyBindFragment.this.getActivity(), "user");
                String userid = null;
                String token = null;
                try {
                    userid = user.getString("userid");
                    token = user.getString("token");
                } catch (Exception e) {
                }
                // The uid from the authorization result map is sent as appkey, linking that
                // platform account to this user.
                String url = "https://i.app-host.example/newapp?a=" + act + "&userid=" + userid + "&token=" + token
                        +
                        "&appkey=" + map.get("uid") + "&_t=" + Math.random();
                // After a successful bind, this request's type makes onRequestGetSuccess show a
                // toast and reload.
                MyBindFragment.this.getRequest(url, new HashMap<String, String>(), type, true);
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                // Cancelling only dismisses the loading dialog and shows a toast; nothing is sent
                // to the server.
                MyBindFragment.this.loadingDialog.dismiss();
                Toast.makeText(MyBindFragment.this.getActivity(), "授权取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onHomeKeyClicked() {
        // 取消对话框显示
        this.loadingDialog.dismiss();
    }
}
