/*
 * Adds the logged-in user and a GET helper to BaseFragment. The user id and token are read from
 * the stored "user" JSON on create and before each resume, so a login made elsewhere is picked up.
 * getRequest builds the URL, optionally shows a loading dialog, sends the request through
 * HttpRequest and posts the outcome to the main thread. There handleResponse parses the JSON and
 * calls onRequestGetSuccess or onRequestGetFailure, which subclasses override. A tokenerror reply
 * clears the stored user.
 */
package com.elravia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.elravia.util.CustomAlertDialog;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 需要登录的页面: 提供当前用户 (prefs "user") 和接口请求.
 */
public class NeedLoginFragment extends BaseFragment {

    /**
     * Filled by readUser and set to null on a tokenerror reply; subclasses put them into request
     * URLs and parameters.
     */
    protected String userId;
    protected String userToken;

    /**
     * Bound to the main looper; both HttpRequest callbacks post their work through it, so dialogs,
     * toasts and subclass callbacks run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readUser();
    }

    @Override
    public void onResume() {
        // readUser runs before super.onResume, because BaseFragment.onResume may call onLoadPage,
        // which needs the current userId and token.
        readUser();
        super.onResume();
    }

    private void readUser() {
        // With no stored record, the method returns early and keeps any values read earlier.
        JSONObject user = SharedPreferencesUtil.getData(getActivity(), "user");
        if (user == null) {
            return;
        }
        // Keys are read in order: if "token" is missing, userId is already updated while userToken
        // keeps its old value.
        try {
            userId = user.getString("userid");
            userToken = user.getString("token");
        } catch (Exception e) {
        }
    }

    protected void getRequest(String url, Map<String, ?> params, boolean userAction) {
        // Requests made without a type are tagged "page_load" in page_request_type.
        getRequest(url, params, "page_load", userAction);
    }

    /**
     * GET 请求, params 以 URL 参数附加 (String[] 值为 key[]=v 的重复参数).
     * 成功 (status 为 success) 时把 requestType 放进 "page_request_type" 交给 onRequestGetSuccess;
     * 否则提示服务器的 errormsg. 回调都在主线程. userAction 为 true 时显示加载框.
     * 末尾附加随机的 _t, 同样的请求不会取到缓存的应答.
     */
    protected void getRequest(String url, Map<String, ?> params, final String requestType, final boolean userAction) {
        // Example: url "x?a=b" with params {ids: ["1","2"], name: "a b"} gives
        // "x?a=b&ids[]=1&ids[]=2&name=a+b&_t=0.37…". The key is encoded before "[]" is added, so
        // the brackets stay literal.
        StringBuilder requestUrl = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String[]) {
                    for (String item : (String[]) value) {
                        appendParam(requestUrl, encode(entry.getKey()) + "[]", item);
                    }
                } else {
                    // A null value is sent as an empty value ("key="); other objects go through
                    // String.valueOf, so a Double prints like "0.5".
                    appendParam(requestUrl, encode(entry.getKey()), value == null ? "" : String.valueOf(value));
                }
            }
        }
        appendParam(requestUrl, "_t", String.valueOf(Math.random()));
        // The dialog exists only for user actions. Both callbacks dismiss it first, even when the
        // fragment has since lost its activity.
        final AlertDialog loadingDialog = userAction ? CustomAlertDialog.createLoading(getActivity()) : null;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        HttpRequest.get(getActivity(), requestUrl.toString(), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The fragment may have been detached while the request was running; with
                        // no activity there is nothing to toast into, so the callbacks are
                        // skipped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (userAction) {
                            Toast.makeText(getActivity(), "网络不给力, 请求失败!", Toast.LENGTH_SHORT).show();
                        }
                        onRequestGetFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and the response closed on the callback thread, before posting,
                // so the runnable holds only the string. The HTTP status code is not checked; the
                // outcome depends only on the JSON body.
                final String content = response.body().string();
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        handleResponse(content, requestType);
                    }
                });
            }
        });
    }

    private void handleResponse(String content, String requestType) {
        JSONObject result;
        String status;
        try {
            // A body that is not JSON, or that has no "status" field, counts as a failure with the
            // generic toast.
            result = new JSONObject(content);
            status = result.getString("status");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
            onRequestGetFailure(e);
            return;
        }
        if (status.equals("success")) {
            try {
                // The type is written into the result object itself, so a subclass tells requests
                // apart by reading page_request_type back; a server field of that name is
                // overwritten.
                result.put("page_request_type", requestType);
            } catch (Exception e) {
            }
            onRequestGetSuccess(result);
            return;
        }
        String message;
        try {
            // Any status other than success shows errormsg, or the generic text when that field is
            // absent.
            message = result.getString("errormsg");
        } catch (Exception e) {
            message = "系统错误";
        }
        // Clears both the stored record and the fields in memory, so readUser later finds no user
        // and both fields stay null.
        if (message.equals("tokenerror")) {
            // 登录失效: 同 MyFragment, 清除登录信息
            SharedPreferencesUtil.removeData(getActivity(), "user");
            userId = null;
            userToken = null;
            message = "登录已失效, 请重新登录";
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        onRequestGetFailure(new Exception(message));
    }

    private static void appendParam(StringBuilder url, String encodedKey, String value) {
        String current = url.toString();
        // The separator depends on the URL built so far: "?" when the URL has none, otherwise "&"
        // unless it already ends with "?" or "&". Example: "x" becomes "x?a=1", then "x?a=1&b=2";
        // "x?" becomes "x?a=1". Only the value is encoded here.
        if (current.indexOf('?') < 0) {
            url.append('?');
        } else if (!current.endsWith("?") && !current.endsWith("&")) {
            url.append('&');
        }
        url.append(encodedKey).append('=').append(encode(value));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    protected void onRequestGetSuccess(JSONObject response) {

    }

    protected void onRequestGetFailure(Exception e) {

    }

    /**
     * 性别编号 → 文字: 1 酷哥, 2 靓妹, 其它 保密
     */
    protected String getGender(Integer sex) {
        // Checking for null first avoids an unboxing exception; null and every code other than 1
        // or 2 fall through to the default label.
        if (sex != null && sex == 1) {
            return "酷哥";
        } else if (sex != null && sex == 2) {
            return "靓妹";
        }
        return "保密";
    }

    /**
     * 性别文字 → 提交的编号
     */
    protected String getGenderIndex(String gender) {
        if ("酷哥".equals(gender)) {
            return "1";
        } else if ("靓妹".equals(gender)) {
            return "2";
        }
        // Any other text, including null, maps to "0", which getGender turns back into 保密.
        return "0";
    }
}
