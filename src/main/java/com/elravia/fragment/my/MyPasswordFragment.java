/*
 * Shows a password-change form for a signed-in user and sends the three entered passwords to a
 * server. `onLoadPage` shows the loading state, and 200 ms later `messageHandler` calls
 * `networkLoadSuccess`, which only reveals the form. Submitting hides the keyboard and sends the
 * request through the inherited `getRequest` with the inherited `userId` and `userToken`. A
 * successful response handled in `onRequestGetSuccess` replaces the stored login entry with the
 * returned token and leaves the page.
 */
package com.elravia.fragment.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.elravia.fragment.NeedLoginFragment;
import com.elravia.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPasswordFragment extends NeedLoginFragment implements View.OnClickListener {
    protected LinearLayout errorLayout, pageLayout;
    protected TextView statusText;
    protected EditText currentPassword, newPassword, confirmPassword;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;

    /**
     * Ignores the message contents; any message reveals the page.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            networkLoadSuccess(null);
        }
    };

    @Override
    public void onCreatedView(final View view) {
        LinearLayout layout = (LinearLayout) view;
        // Child 1 of the root is the status area and child 2 is the form, so these casts depend on
        // the layout's child order.
        errorLayout = (LinearLayout) layout.getChildAt(1);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);
        pageLayout = (LinearLayout) layout.getChildAt(2);

        currentPassword = (EditText) view.findViewById(R.id.current_password);
        newPassword = (EditText) view.findViewById(R.id.new_password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        ((Button) view.findViewById(R.id.btn_submit)).setOnClickListener(this);
        ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(this);
    }

    @Override
    protected void onLoadPage() {
        loadData();
    }

    /**
     * Nothing is fetched; the 200 ms delay only holds the loading state before the form appears.
     */
    private void loadData() {
        switchStatus(1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(1);
            }
        }, 200);
    }

    // 1: loading, 2: load error, 3: show content, 4: no data
    protected void switchStatus(Integer status) {

        if (status == 1) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("正在努力加载中...");
            pageLayout.setVisibility(View.GONE);
        }
        else if (status == 2) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity()).load(R.drawable.load_error).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            statusText.setText("网络不给力, 加载失败!");
            pageLayout.setVisibility(View.GONE);
        }
        else if (status == 3) {
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        }
        else if (status == 4) {
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity()).load(R.drawable.load_nodata).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
            pageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * `switchStatus(3)` only changes visibility; the catch falls back to the no-data state if that
     * throws.
     */
    protected void networkLoadSuccess(Object resultObject) {
        try {
            switchStatus(3);
        }
        catch (Exception e) {
            switchStatus(4);
        }
    }

    protected void networkLoadFaild(Exception e) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            back();
        }
        else if (id == R.id.btn_submit) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    currentPassword.getWindowToken(), 0);
            doModifyPassword();
        }

    }

    private void doModifyPassword() {
        // The user id and token go in the query string, and the passwords go in the form map. No
        // check is made here that the fields are non-empty or that the new and confirm values
        // match.
        String url = "https://i.app.example/newapp?a=password&userid=" + userId + "&token=" + userToken;
        Map<String, Object> formList = new HashMap<>();
        // The three fields are sent in order as `password1` (current), `password2` (new) and
        // `password3` (confirm).
        formList.put("password1", currentPassword.getText().toString());
        formList.put("password2", newPassword.getText().toString());
        formList.put("password3", confirmPassword.getText().toString());

        getRequest(url, formList, true);
    }

    @Override
    protected void onRequestGetSuccess(JSONObject resultObject) {
        try {

            JSONObject userLocalInfo = new JSONObject();
            userLocalInfo.put("userid", userId);
            userLocalInfo.put("token", resultObject.getString("token"));
            // The stored `user` value is rewritten with exactly two keys, the unchanged user id
            // and the new token.
            SharedPreferencesUtil.setData(getActivity(), "user", userLocalInfo.toString());

            Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
            back();

        } catch (Exception e1) {
            Toast.makeText(getActivity(), "系统错误,密码修改失败", Toast.LENGTH_SHORT).show();
        }
    }
}
