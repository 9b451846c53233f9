/*
 * Base for pages that need the player, download and user services. onCreate registers with
 * EventBus and binds all three services through one shared connection, which fills the public
 * fields as binders arrive. It calls onServiceConnectedSuccess when all three are set. Incoming
 * MessageEvents are filtered by page name and passed to onEventReceive on the main thread.
 * onDestroy unregisters and unbinds but leaves the service fields as they are.
 */
package com.elravia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.elravia.MessageEvent;
import com.elravia.service.DownloadService;
import com.elravia.service.PlayerService;
import com.elravia.service.UserService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定播放, 下载, 用户三个服务, 并把 EventBus 消息交给 onEventReceive (主线程).
 */
public class BaseActivity extends AppCompatActivity {

    public PlayerService playerService;
    public DownloadService downloadService;
    public UserService userService;

    protected Intent foregroundIntent;

    // 页面名: 类名去掉 "com.elravia.", 如 "activity.PlayerActivity", 服务按它投递消息
    protected String pageName = getClass().getName().replace("com.elravia.", "");

    /**
     * One connection object serves all three bindings, so each callback tells the services apart
     * by binder type or by component class name.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof PlayerService.PlayerBinder) {
                playerService = ((PlayerService.PlayerBinder) service).getService();
            } else if (service instanceof DownloadService.DownloadServiceBinder) {
                downloadService = ((DownloadService.DownloadServiceBinder) service).getService();
            } else if (service instanceof UserService.UserBinder) {
                userService = ((UserService.UserBinder) service).getService();
            }
            // Bindings can complete in any order, so this check runs on every connection. It fires
            // on whichever arrives last, and fires again if a service reconnects while the other
            // two are still set.
            if (playerService != null && downloadService != null && userService != null) {
                onServiceConnectedSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null name becomes an empty string, so none of the comparisons match and no field
            // is cleared.
            String className = name == null ? "" : name.getClassName();
            if (className.equals(PlayerService.class.getName())) {
                playerService = null;
            } else if (className.equals(DownloadService.class.getName())) {
                downloadService = null;
            } else if (className.equals(UserService.class.getName())) {
                userService = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when this instance is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, UserService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 服务字段保留: 子类在 super.onDestroy() 之后还会用到 (MainActivity 调 playerService.destory())
        try {
            // Any exception from unbinding, for example when the connection is no longer
            // registered, is swallowed so destruction continues.
            unbindService(serviceConnection);
        } catch (Exception e) {

        }
    }

    /**
     * 三个服务都已绑定
     */
    public void onServiceConnectedSuccess() {

    }

    /**
     * 消息发给所有页面 (pageName 为空) 或指定页面; 碎片另行接收全部消息.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A null page name means every page receives the event. Otherwise it must equal this
        // page's name exactly, e.g. "activity.MainActivity" for com.elravia.activity.MainActivity.
        if (event.getPageName() == null || event.getPageName().equals(pageName)) {
            onEventReceive(event);
        }
    }

    protected void onEventReceive(MessageEvent event) {

    }

    public boolean isWeChatAppInstalled() {
        return isAppInstalled("com.tencent.mm");
    }

    public boolean isQQAppInstalled() {
        return isAppInstalled("com.tencent.mobileqq");
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only not-installed signal used here.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
