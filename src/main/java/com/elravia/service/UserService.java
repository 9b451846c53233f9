/*
 * Acts as a bound Android service that runs account-bound actions for a logged-in user: toggling a
 * track's favorite state and fetching a track's download info. Clients bind, take the service from
 * the binder and call its methods directly. Both actions first read the stored user record.
 * Without one, they post a login event and stop; otherwise they report onStart and fire an
 * asynchronous GET through HttpRequest, whose OkHttp callback turns the JSON reply into onSuccess
 * or onError on the given MessageCallback.
 */
package com.elravia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.elravia.MessageCallback;
import com.elravia.MessageEvent;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UserService extends Service {

    public UserService() {
    }

    /**
     * Local binder: getService returns the running service instance itself, so callers in the same
     * process call its public methods with no IPC marshalling.
     */
    public final class UserBinder extends Binder {
        public UserService getService(){
            return UserService.this;
        }
    }

    //返回代理类
    @Override
    public IBinder onBind(Intent intent) {
        return new UserBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The stored "user" record; null means no one is logged in, which both actions treat as the
     * cue to ask for login.
     */
    private JSONObject getUserData(){
        return SharedPreferencesUtil.getData(UserService.this,"user");
    }

    /**
     * 收藏/取消收藏
     */
    public void addLike(String trackId, final String pageName, final MessageCallback messageCallback){
        final JSONObject user = getUserData();
        // With no user, a "login" MessageEvent carries the action name and its arguments in a
        // Bundle, so a subscriber can prompt for login and repeat the call; messageCallback is
        // never called on this path.
        if(user == null){
            MessageEvent event = new MessageEvent();
            event.setPageName(pageName);
            event.setType("login");
            Bundle bundle = new Bundle();
            bundle.putString("action","addLike");
            bundle.putString("trackId",trackId);
            bundle.putString("pageName",pageName);
            event.setData(bundle);
            EventBus.getDefault().post(event);
            return;
        }
        // onStart fires before the request, so callers can show progress; onSuccess or onError
        // follows later on OkHttp's worker thread.
        messageCallback.onStart();
        String userid = null;
        String token = null;
        // A missing userid or token is swallowed and left null, which the query then carries as
        // the text "null". The random _t value makes every request URL distinct.
        try{
            userid = user.getString("userid");
            token = user.getString("token");
        }catch (Exception e){
        }
        //请求用户收藏信息
        HttpRequest.get(UserService.this, "https://api.example/newapp?a=favadd&userid="+userid+"&token="+token+"&id="+trackId+"&_t="+Math.random(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageCallback.onError("请求出现错误: "+e.getLocalizedMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body; the response is closed only after that read
                // returns.
                final String result = response.body().string();
                response.close();
                try{
                    JSONObject resultObj = new JSONObject(result);
                    // A "success" status yields the server's "type" field, and any other status
                    // yields its "errormsg"; a missing field or bad JSON falls into the catch
                    // below.
                    if(resultObj.getString("status").equals("success")){
                        messageCallback.onSuccess(resultObj.getString("type"));
                    }else{
                        messageCallback.onError(resultObj.getString("errormsg"));
                    }
                }catch (Exception e){
                    messageCallback.onError("解析返回数据出现错误: "+e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 下载歌曲
     */
    public void downloadTrack(final JSONObject item, final String pageName, final MessageCallback messageCallback){
        final JSONObject user = getUserData();
        if(user == null){
            MessageEvent event = new MessageEvent();
            event.setPageName(pageName);
            event.setType("login");
            Bundle bundle = new Bundle();
            bundle.putString("action","downloadTrack");
            bundle.putString("track_item",item.toString());
            bundle.putString("pageName",pageName);
            event.setData(bundle);
            EventBus.getDefault().post(event);
            return;
        }
        messageCallback.onStart();
        String userid = null;
        String token = null;
        String trackId = null;
        try{
            userid = user.getString("userid");
            token = user.getString("token");
        }catch (Exception e){
        }
        // A missing "id" in item leaves trackId null, sent as "null" in the query.
        try{
            trackId = item.getString("id");
        }catch (Exception e){}
        //请求下载链接
        HttpRequest.get(UserService.this,"https://api.example/newapp?a=downinfo&userid="+userid+"&token="+token+"&id="+trackId+"&_t="+Math.random(),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageCallback.onError("请求出现错误: "+e.getLocalizedMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                response.close();
                try{
                    JSONObject resultObj = new JSONObject(result);
                    // The status is not checked here: the reply is merged with id, name, playurl
                    // and conver copied from the caller's item and passed on whole. If item lacks
                    // any of those keys, the caller gets onError instead.
                    resultObj.put("id",item.getString("id"));
                    resultObj.put("name",item.getString("name"));
                    resultObj.put("playurl",item.getString("playurl"));
                    resultObj.put("conver",item.getString("conver"));
                    messageCallback.onSuccess(resultObj);
                }catch (Exception e){
                    messageCallback.onError("解析返回数据出现错误: "+e.getLocalizedMessage());
                }
            }
        });
    }
}
