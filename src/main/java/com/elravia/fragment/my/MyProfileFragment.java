/*
 * Shows the signed-in user's profile and lets the user change it, either by opening an editor
 * fragment for one field or by picking, cropping and uploading a new avatar. onLoadPage starts
 * loadData, which shows the loading state through switchStatus and then requests the profile; the
 * success override stores the JSON in userInfo and fills the views, and the failure override shows
 * the error state. Avatar uploads run through the picker callback, then messageHandler, which
 * redraws the avatar and posts an "update_user_info" event. eventProcess reloads the profile
 * whenever such an event arrives.
 */
package com.elravia.fragment.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.fragment.NeedLoginFragment;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.GlideImageLoader;
import com.elravia.util.HttpRequest;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyProfileFragment extends NeedLoginFragment implements View.OnClickListener {

    /**
     * The five status and page views are found by child position, not id, so the layout must keep
     * the status block at child 1 (spinner, image, text in that order) and the page at child 2, or
     * the casts fail.
     */
    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;
    protected LinearLayout pageLayout;

    protected ImageView avatarPhoto;
    protected TextView accountView;
    protected TextView emailView;
    protected TextView nicknameView;
    protected TextView qqView;
    protected TextView qianmingView;
    protected TextView genderView;
    protected TextView birthdayView;
    protected TextView cityView;

    /**
     * Created in onLoadPage, so onLoadPage must run before the avatar picker or upload can show
     * it.
     */
    private AlertDialog loadingDialog;

    /**
     * Set only when a profile loads; editProfile serialises it into the editor's arguments, so a
     * field can be edited only after a successful load.
     */
    private JSONObject userInfo;

    @Override
    public void onCreatedView(final View parentView) {
        // The root view must be a LinearLayout for the child-index lookups below.
        LinearLayout superLayout = (LinearLayout)parentView;

        this.errorLayout = (LinearLayout) superLayout.getChildAt(1);
        this.statusLoading = (ProgressBar) this.errorLayout.getChildAt(0);
        this.statusPhoto = (ImageView) this.errorLayout.getChildAt(1);
        this.statusText = (TextView) this.errorLayout.getChildAt(2);
        pageLayout = (LinearLayout)superLayout.getChildAt(2);

        avatarPhoto = parentView.findViewById(R.id.avatar_view);
        accountView = parentView.findViewById(R.id.account_view);
        emailView = parentView.findViewById(R.id.email_view);
        nicknameView = parentView.findViewById(R.id.nickname_view);
        genderView = parentView.findViewById(R.id.gender_view);
        qqView = parentView.findViewById(R.id.qq_view);
        cityView = parentView.findViewById(R.id.city_view);
        birthdayView = parentView.findViewById(R.id.birthday_view);
        qianmingView = parentView.findViewById(R.id.qianming_view);

        ((ImageButton) parentView.findViewById(R.id.btn_close)).setOnClickListener(this);
        ((LinearLayout) parentView.findViewById(R.id.btn_avatar_edit)).setOnClickListener(this);
        ((LinearLayout) parentView.findViewById(R.id.btn_nickname_edit)).setOnClickListener(this);
        ((LinearLayout) parentView.findViewById(R.id.btn_qq_edit)).setOnClickListener(this);
        ((LinearLayout) parentView.findViewById(R.id.btn_qianming_edit)).setOnClickListener(this);
        ((LinearLayout) parentView.findViewById(R.id.btn_gender_edit)).setOnClickListener(this);
        ((LinearLayout) parentView.findViewById(R.id.btn_birthday_edit)).setOnClickListener(this);
        ((LinearLayout) parentView.findViewById(R.id.btn_city_edit)).setOnClickListener(this);
    }

    @Override
    protected void onLoadPage() {
        this.loadData();
    
        // The dialog is built after loadData returns, which is fine because the request itself is
        // posted to run later.
        this.loadingDialog = CustomAlertDialog.createLoading(getActivity());
    }

    private void loadData() {
        // Puts the loading state on screen before any request is made, so stale data is never
        // shown during a reload.
        this.switchStatus(1);
        // The request starts 10 ms later on the thread that created this Handler, and userId and
        // userToken are read at that moment rather than when loadData was called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String requestURL = "https://i.musicsite.example/newapp?a=getinfo&userid=" + userId + "&token=" + userToken;
                getRequest(requestURL, null, false);
            }
        }, 10);
    }
    
    /**
     * Status codes: 1 loading spinner with text, 2 error image for a failed request, 3 the profile
     * page, 4 the no-data image used when the response cannot be read. Any other value changes
     * nothing.
     */
    protected void switchStatus(final Integer status) {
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
            // A failed Glide load is ignored so that the visibility changes after it still run.
            try {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity()).load(R.drawable.load_error).apply(options).into(this.statusPhoto);
            } catch (Exception e0) {

            }
            this.statusText.setVisibility(View.GONE);
            this.statusText.setText("网络不给力, 加载失败!");
            this.pageLayout.setVisibility(View.GONE);

        } else if (status == 3) {
            this.errorLayout.setVisibility(View.GONE);
            this.pageLayout.setVisibility(View.VISIBLE);

        } else if (status == 4) {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.statusPhoto.setVisibility(View.VISIBLE);
            try {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity()).load(R.drawable.load_nodata).apply(options).into(this.statusPhoto);
            } catch (Exception e0) {

            }
            this.statusText.setVisibility(View.GONE);
            this.statusLoading.setVisibility(View.GONE);
            this.pageLayout.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onRequestGetSuccess(JSONObject dataJson) {
        // Stored before parsing, so userInfo holds the response even if a field below is missing
        // and the no-data state is shown.
        this.userInfo = dataJson;
        try {
            String avatar = dataJson.getString("pic");
            //显示头像
            RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL);
            // An empty "pic" shows the bundled default avatar; otherwise the file lives in a
            // directory named after its first two characters, for example "ab12.jpg" loads from
            // user/ab/ab12.jpg.
            if (avatar.length() == 0) {
                Glide.with(getActivity()).load(R.drawable.avatar).apply(options).into(this.avatarPhoto);
            } else {
                String avatarDir = "http://img.musicsite.example/user/" + avatar.substring(0, 2) + "/";
                String avatarPic = avatarDir + avatar;
                Log.i("Glide", "正在下载头像: " + avatarPic);
                Glide.with(getActivity()).load(avatarPic).apply(options).into(this.avatarPhoto);
            }
            this.accountView.setText(dataJson.getString("username"));
            this.emailView.setText(dataJson.getString("email"));
            this.nicknameView.setText(dataJson.getString("nickname"));
            this.genderView.setText(this.getGender(dataJson.getInt("sex")));

            String qq = dataJson.getString("qq");
            if (qq.length() != 0) {
                this.qqView.setText(qq);
            } else {
                this.qqView.setText("-");
            }

            String city = dataJson.getString("city");
            if (city.length() != 0) {
                this.cityView.setText(city);
            } else {
                this.cityView.setText("-");
            }

            String birthday = dataJson.getString("birthday");
            // A birthday of "0" is treated like an empty one and shown as "-".
            if (birthday.length() != 0 && !birthday.equals("0") ) {
                this.birthdayView.setText(birthday);
            } else {
                this.birthdayView.setText("-");
            }

            String signature = dataJson.getString("signature");
            if (signature.length() != 0) {
                this.qianmingView.setText(signature);
            } else {
                this.qianmingView.setText("-");
            }

            // Reached only when every read above succeeded; a missing key or wrong type jumps to
            // the catch and shows status 4 instead.
            switchStatus(3);

        } catch (Exception e) {
            switchStatus(4);
        }
    }

    @Override
    protected void onRequestGetFailure(Exception e) {
        this.switchStatus(2);
    }

    @Override
    public void onClick(View view) {
        // Each edit button passes the JSON key of its field, so gender sends "sex" and the
        // qianming row sends "signature", matching the names read in onRequestGetSuccess.
        switch (view.getId()) {
            case R.id.btn_avatar_edit:
                //更换头像
                this.showGalleryPick();
                break;
            case R.id.btn_birthday_edit:
                this.editProfile("birthday");
                break;
            case R.id.btn_city_edit:
                this.editProfile("city");
                break;
            case R.id.btn_close:
                this.back();
                break;
            case R.id.btn_gender_edit:
                this.editProfile("sex");
                break;
            case R.id.btn_nickname_edit:
                this.editProfile("nickname");
                break;
            case R.id.btn_qianming_edit:
                this.editProfile("signature");
                break;
            case R.id.btn_qq_edit:
                this.editProfile("qq");
                break;
            default:
                break;
        }
    }

    private GalleryConfig galleryConfig;

    /**
     * multiSelect(false) means the picker returns one path, which onSuccess reads as
     * photoList.get(0); crop(true, 1, 1, 500, 500) asks for a square crop at 500 by 500 pixels.
     */
    private void showGalleryPick() {
        this.galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(photoSelectedHandlerCallback)
                .provider("com.yancy.gallerypickdemo.fileprovider")
                .pathList(new ArrayList<String>())
                .multiSelect(false)
                .maxSize(9)
                .crop(true)
                .crop(true, 1, 1, 500, 500)
                .isShowCamera(true)
                .filePath("/Gallery/Pictures")
                .build();
        //判断SD卡读写权限动态授权
        int checkWRPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write access to storage the picker is not opened in this call; the user must tap
        // the avatar button again once permission is granted.
        if (checkWRPermission != PackageManager.PERMISSION_GRANTED) {
            Log.i("图片选择", "需要授权 ");
            // This returns true after the user has already denied the permission once, so a toast
            // points them to the system settings instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.i("图片选择", "拒绝过了");
                Toast.makeText(getActivity(), "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("图片选择", "进行授权");
                // Request code 8 identifies this request in the activity's permission result
                // callback.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
            }
        } else {
            Log.i("图片选择", "已授权读取存储卡内容");
            // The dialog stays up while the picker runs and is dismissed by the callback's
            // onFinish.
            this.loadingDialog.show();
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(getActivity());
        }
    }

    private IHandlerCallBack photoSelectedHandlerCallback = new IHandlerCallBack() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(List<String> photoList) {
            Log.i("已选择文件", photoList.toString());
            // Shown again because onFinish may already have dismissed it, so it covers the upload
            // until onFailure or onResponse closes it.
            loadingDialog.show();

            //上传头像
            String requestURL = "https://i.musicsite.example/newapp?a=avatar&userid=" + userId + "&token=" + userToken;
            // The single cropped path is sent to the avatar endpoint; the result is handed to
            // messageHandler instead of touching views here, because OkHttp callbacks may run off
            // the UI thread.
            HttpRequest.post(getActivity(), requestURL, photoList.get(0), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only closes the dialog; no message is shown to the user.
                    loadingDialog.dismiss();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    loadingDialog.dismiss();
                    String responseText = response.body().string();

                    try {
                        JSONObject responseJSON = new JSONObject(responseText);
                        // A "status" of "success" sends message 1 with the whole JSON; any other
                        // status sends message 2 with the server's "errormsg" text, and a body
                        // that cannot be parsed sends message 2 with a fixed upload-failed text.
                        String status = responseJSON.getString("status");
                        if (status.equals("success")) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = responseJSON;
                            messageHandler.sendMessage(msg);
                        } else {
                            messageHandler.obtainMessage(2, responseJSON.getString("errormsg")).sendToTarget();
                        }
                    } catch (Exception e) {
                        messageHandler.obtainMessage(2, "头像上传失败").sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {
            loadingDialog.dismiss();
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Created when the fragment is constructed, so it handles messages on that thread's looper.
     * Message 1 carries the upload response JSON and message 2 carries a string to show as a
     * toast.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                JSONObject responseJSON = (JSONObject) msg.obj;

                try {
                    // The new file name from the upload response replaces the avatar at once, and
                    // the posted event lets listeners for "update_user_info" refresh the user
                    // data, including this fragment through eventProcess.
                    String fileName = responseJSON.getString("pic");
                    loadAvatar(fileName);

                    //发布更新消息
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("update_user_info");
                    EventBus.getDefault().post(messageEvent);
                } catch (Exception e) {

                }
            } else if (msg.what == 2) {
                Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void loadAvatar(String avatar) {
        RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL);
        if (avatar.length() == 0) {
            Glide.with(getActivity()).load(R.drawable.avatar).apply(options).into(this.avatarPhoto);
        } else {
            Log.i("Glide", "正在下载头像: " + avatar);
            if (!avatar.startsWith("http://")) {
                String avatarDir = "http://img.musicsite.example/user/" + avatar.substring(0, 2) + "/";
                avatar = avatarDir + avatar;
            }
            Glide.with(getActivity()).load(avatar).apply(options).into(this.avatarPhoto);
        }
    }

    /**
     * 编辑信息
     */
    private void editProfile(final String type) {
        // The host activity must be MainActivity, since pushFragment is called on it to open the
        // editor above this fragment.
        MainActivity activity = (MainActivity)getActivity();

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // userInfo must be non-null here, so this relies on a successful profile load having
        // happened first.
        bundle.putString("user_info", userInfo.toString());
        activity.pushFragment(this, MyProfileEditFragment.newInstance(MyProfileEditFragment.class, R.layout.my_profile_edit_fragment, bundle));
    }

    @Override
    public void eventProcess(final MessageEvent event) {
        // Only "update_user_info" triggers a reload; any other event type is ignored. The reload
        // goes back through the loading state and a fresh request.
        if (event.getType().equals("update_user_info")) {
            this.loadData();
        }
    }
}
