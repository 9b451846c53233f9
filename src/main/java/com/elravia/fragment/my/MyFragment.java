/*
 * Shows the account page: a header with nickname, avatar and Y币 balance, a logout row, and a set
 * of menu rows. onLoadPage checks the stored "user" record. When the record exists, it posts an
 * "update_user_info" bus event, and eventProcess answers that event by fetching the profile over
 * HTTP. The OkHttp callback runs off the main thread, so it passes results to messageHandler,
 * which fills the header (what 1) or reruns onLoadPage after a token error has cleared the stored
 * user (what -1). onClick sends users with no stored record to the login screen, except for three
 * rows, and otherwise opens a sub-page through MainActivity.
 */
package com.elravia.fragment.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.LoginActivity;
import com.elravia.activity.MainActivity;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesUtil;
import com.elravia.util.UpgradeAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Logout row. onLoadPage shows it only while a stored "user" record exists, so onLoadPage must
     * not run before onCreatedView has assigned it.
     */
    LinearLayout btnLogout;

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that creates the fragment; this is how network results reach the views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch(what) {
                // Sent after the server rejected the token and the stored "user" was removed, so
                // onLoadPage now takes its logged-out branch.
                case -1:
                    onLoadPage();
                    break;
                case 1:
                    // msg.obj is the getinfo response with its "status" key already stripped. If
                    // "gold", "nickname" or "pic" is missing, getString throws into the catch
                    // below, and views not yet reached keep their old content.
                    JSONObject rs = (JSONObject) msg.obj;
                    try {
                        TextView buttonYb = (TextView) rootView.findViewById(R.id.btn_yb);
                        buttonYb.setText("Y币: " + rs.getString("gold"));
                        TextView nickname = (TextView) rootView.findViewById(R.id.text_nickname);
                        nickname.setText(rs.getString("nickname"));
                        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_avatar);
                        // Avatars are cropped to a circle, and both the source and the transformed
                        // image are cached on disk.
                        RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL);
                        String pic = rs.getString("pic");

                        // An empty pic value falls back to the bundled default avatar.
                        if(pic.length() == 0) {
                            Glide.with(getActivity()).load(R.drawable.avatar).apply(options).into(imageView);
                        } else {
                            // The first two characters of the file name pick the folder on the
                            // image host. For example, pic "ab1234.jpg" gives the folder
                            // ".../user/ab/" and a URL ending "user/ab/ab1234.jpg". A
                            // one-character name makes substring throw into the catch, so the
                            // avatar is not loaded.
                            String sub = pic.substring(0,2);
                            String extenalImageDir = "http://img.musicsite.example/user/" + sub + "/";
                            String picUrl = extenalImageDir + pic;
                            Log.i("Glide", "正在下载头像: " + picUrl);
                            Glide.with(getActivity()).load(picUrl).apply(options).into(imageView);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreatedView(View view) {
        // 退出登录 标题部分
        btnLogout = (LinearLayout) view.findViewById(R.id.btn_logout);
        // Logging out asks for confirmation first; nothing is removed unless the positive button
        // is pressed.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定要退出登录吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Both the login record and the cached profile are removed before
                                // onLoadPage runs, so the refresh finds no user, resets the header
                                // and hides the logout row.
                                SharedPreferencesUtil.removeData(getActivity(), "user");
                                SharedPreferencesUtil.removeData(getActivity(), "user_info");
                                onLoadPage();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();

                // Only the two buttons close the dialog; a tap outside it is ignored.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
        // 主要部分
        TextView btnCharge = (TextView) view.findViewById(R.id.btn_charge);
        // The balance label, the header row and every menu row share onClick below, which applies
        // the login check and then dispatches on the view id.
        btnCharge.setOnClickListener(this);
        LinearLayout headerItem = (LinearLayout) view.findViewById(R.id.btn_nickname_and_avatar);
        headerItem.setOnClickListener(this);

        LinearLayout itemLike = (LinearLayout) view.findViewById(R.id.btn_like);
        itemLike.setOnClickListener(this);
        LinearLayout btnDownload = (LinearLayout) view.findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(this);
        LinearLayout btnHistory = (LinearLayout) view.findViewById(R.id.btn_history);
        btnHistory.setOnClickListener(this);
        LinearLayout btnLocalMusic = (LinearLayout) view.findViewById(R.id.btn_local_music);
        btnLocalMusic.setOnClickListener(this);
        // 账户与安全

        LinearLayout btnChargeYb = (LinearLayout) view.findViewById(R.id.btn_charge_yb);
        btnChargeYb.setOnClickListener(this);
        LinearLayout btnProfile = (LinearLayout) view.findViewById(R.id.btn_profile);
        btnProfile.setOnClickListener(this);
        LinearLayout btnPassword = (LinearLayout) view.findViewById(R.id.btn_password);
        btnPassword.setOnClickListener(this);
        LinearLayout btnBill = (LinearLayout) view.findViewById(R.id.btn_bill);
        btnBill.setOnClickListener(this);
        LinearLayout btnShejiao = (LinearLayout) view.findViewById(R.id.btn_shejiao);
        btnShejiao.setOnClickListener(this);
        // 我的设置
        LinearLayout btnNickNameAndAvatar = (LinearLayout) view.findViewById(R.id.btn_nickname_and_avatar);
        btnNickNameAndAvatar.setOnClickListener(this);
        LinearLayout btnInterval = (LinearLayout) view.findViewById(R.id.btn_interval);
        btnInterval.setOnClickListener(this);
        LinearLayout btnContactUs = (LinearLayout) view.findViewById(R.id.btn_contact_us);
        btnContactUs.setOnClickListener(this);
        LinearLayout btnDeleteAccount = (LinearLayout) view.findViewById(R.id.btn_delete_account);
        btnDeleteAccount.setOnClickListener(this);
    }

    @Override
    protected void onLoadPage() {
        //判断是否已经登录?
        JSONObject userInfo = SharedPreferencesUtil.getData(getActivity(), "user");
        // The "user" record is expected to carry "userid" and "token", which eventProcess reads
        // for the profile request.
        if(userInfo != null) {
            // Nothing is fetched here. The posted event reaches eventProcess on the main thread,
            // and every subscriber registered for MessageEvent on the default bus receives it too.
            MessageEvent objEvent = new MessageEvent();
            objEvent.setType("update_user_info");
            EventBus.getDefault().post(objEvent);
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image_avatar);
            RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL);

            // Errors from the image load are swallowed, so the text fields below are still reset.
            try {
                Glide.with(getActivity()).load(R.drawable.avatar).apply(options).into(imageView);
            } catch (Exception e) {
            }
            TextView buttonYb = (TextView) rootView.findViewById(R.id.btn_yb);
            buttonYb.setText("Y币: -");
            TextView nickname = (TextView) rootView.findViewById(R.id.text_nickname);
            nickname.setText("未登录");
            btnLogout.setVisibility(View.GONE);
        }

        // The inherited isLoaded flag is cleared after every run, whichever branch was taken.
        isLoaded = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void eventProcess(MessageEvent objEvent) {
        String type = objEvent.getType();
        // Event types other than "update_user_info" are ignored by this fragment.
        if(type.equals("update_user_info")) {
            JSONObject userObj = SharedPreferencesUtil.getData(getActivity(), "user");
            String userId = null;
            String token = null;
            // With no stored "user", userObj is null and the resulting exception is swallowed.
            // Both values then stay null, and string concatenation puts the text "null" into the
            // URL.
            try {
                userId = userObj.getString("userid");
                token = userObj.getString("token");
            } catch (Exception e) {
            }

            // The random _t parameter makes each request URL different.
            String url = "https://i.musicsite.example/newapp?a=getinfo&userid="+ userId +"&token=" + token + "&_t=" + Math.random();
            HttpRequest.get(getActivity(), url, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures are only logged; the header keeps what it showed before.
                    e.printStackTrace();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This runs on an OkHttp worker thread, so the body is read and parsed here
                    // and views are touched only through messageHandler.
                    String content = response.body().string();
                    response.close();

                    try {
                        JSONObject obj = new JSONObject(content);
                        String code = obj.getString("status");
                        // On success, the status key is removed and the rest of the object goes to
                        // messageHandler as what 1.
                        if (code.equals("success") == true) {
                            obj.remove("status");
                            Message msg = new Message();
                            msg.obj = obj;
                            msg.what = 1;
                            messageHandler.sendMessage(msg);
                        } else if(code.equals("error")) {
                            String message = obj.getString("errormsg");
                            // Only the "tokenerror" message logs the user out locally; other error
                            // messages leave the stored state unchanged.
                            if(message.equals("tokenerror")) {
                                SharedPreferencesUtil.removeData(getActivity(), "user");
                                Message msg = new Message();
                                msg.obj = obj;
                                msg.what = -1;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The login record is read on every click, so a login or logout elsewhere takes effect
        // immediately.
        JSONObject userInfo = SharedPreferencesUtil.getData(getActivity(), "user");

        // 以下按钮无需登录即可使用
        List<Integer> needLessLogin = new ArrayList();
        // These three rows work without login. Any other id goes to the login screen when no user
        // is stored.
        needLessLogin.add(R.id.btn_history);
        needLessLogin.add(R.id.btn_local_music);
        needLessLogin.add(R.id.btn_interval);

        // getActivity is cast to MainActivity, so this fragment must be hosted by that activity.
        if(userInfo == null && needLessLogin.contains(view.getId()) == false) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Intent intent = new Intent(mainActivity, LoginActivity.class);
            // The extra records this fragment as the page that asked for login.
            intent.putExtra("pageName", "MyFragment");
            mainActivity.startActivity(intent);
            mainActivity.overridePendingTransition(R.anim.translate_in, R.anim.translate_slient);
        } else {
            switch (view.getId()) {
                case R.id.btn_bill:{
                    // Each row builds a fresh fragment from its class and layout through
                    // newInstance. It then hands the fragment to MainActivity.pushFragment, with
                    // mainFragment as the first argument.
                    MyBillFragment myBillFragment = (MyBillFragment) MyBillFragment.newInstance(MyBillFragment.class, R.layout.my_bill_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myBillFragment);
                    break;
                }
                // The balance label and the recharge row open the same charge page.
                case R.id.btn_charge:
                case R.id.btn_charge_yb:
                {
                    MyChargeFragment myChargeFragment = (MyChargeFragment) MyChargeFragment.newInstance(MyChargeFragment.class, R.layout.my_charge_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myChargeFragment);
                    break;
                }
                case R.id.btn_contact_us:{
                    MyContractUsFragment myContractUsFragment = (MyContractUsFragment) MyContractUsFragment.newInstance(MyContractUsFragment.class, R.layout.my_contact_us_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myContractUsFragment);
                    break;
                }

                case R.id.btn_delete_account:{
                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    View notifyView = layoutInflater.inflate(R.layout.delete_account_view, null);
                    // UpgradeAlertDialog.show returns the dialog that holds the inflated view. The
                    // OK button inside only dismisses it, and show is called again once the button
                    // is wired.
                    final AlertDialog notifyViewDialog = UpgradeAlertDialog.show(getActivity(), notifyView);
                    try {
                        View btnOk = notifyView.findViewById(R.id.btn_ok);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                notifyViewDialog.dismiss();
                            }
                        });
                        notifyViewDialog.show();
                    } catch (Exception e) {
                        // Failures while wiring the button are logged under an empty tag.
                        Log.e("", e.getMessage());
                    }
                    break;
                }
                case R.id.btn_download:
                {
                    MyIDownloadManagerFragment myIDownloadManagerFragment = (MyIDownloadManagerFragment) MyIDownloadManagerFragment.newInstance(MyIDownloadManagerFragment.class, R.layout.my_download_manager_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myIDownloadManagerFragment);
                    break;
                }
                case R.id.btn_history:
                {
                    MyIListenedFragment myIListenedFragment = (MyIListenedFragment) MyIListenedFragment.newInstance(MyIListenedFragment.class, R.layout.my_listen_history_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myIListenedFragment);
                    break;
                }
                // The interval setting opens through MainActivity instead of a pushed fragment,
                // and it works without login.
                case R.id.btn_interval:{
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showIntervalSetting();
                    break;
                }

                case R.id.btn_like:{
                    MyILikedFragment myILikedFragment = (MyILikedFragment) MyILikedFragment.newInstance(MyILikedFragment.class, R.layout.my_like_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myILikedFragment);
                    break;
                }
                case R.id.btn_local_music:{
                    MyILocalMusicFragment myILocalMusicFragment = (MyILocalMusicFragment) MyILocalMusicFragment.newInstance(MyILocalMusicFragment.class, R.layout.my_local_music_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myILocalMusicFragment);
                    break;
                }
                // The header row and the profile row both open the profile page.
                case R.id.btn_nickname_and_avatar:
                case R.id.btn_profile:
                {
                    MyProfileFragment myProfileFragment = (MyProfileFragment) MyProfileFragment.newInstance(MyProfileFragment.class, R.layout.my_profile_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myProfileFragment);
                    break;
                }
                case R.id.btn_password:{
                    MyPasswordFragment myPasswordFragment = (MyPasswordFragment) MyPasswordFragment.newInstance(MyPasswordFragment.class, R.layout.my_password_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myPasswordFragment);
                    break;
                }
                case R.id.btn_shejiao:{
                    MyBindFragment myBindFragment = (MyBindFragment) MyBindFragment.newInstance(MyBindFragment.class, R.layout.my_bind_fragment, new Bundle());
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(mainActivity.mainFragment, myBindFragment);
                    break;
                }
            }
        }
    }
}
