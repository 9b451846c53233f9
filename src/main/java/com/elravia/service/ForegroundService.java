/*
 * Keeps itself in the foreground. From API 26 it does this with its own notification, id 100.
 * Below that it starts ForegroundEnablingService, which reaches it through the static instance
 * field. onDestroy undoes whichever path onCreate took.
 */
package com.elravia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

public class ForegroundService extends Service {
    private static final int NOTIFICATION_ID = 100;

    /**
     * Non-null only below API 26, which is how onDestroy knows whether to stop the helper service.
     */
    private Intent intent;

    // 当前运行的实例, 供 ForegroundEnablingService 使用
    static ForegroundService instance = null;

    public ForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the helper is started, because the helper's onStartCommand does nothing while
        // instance is null.
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 及以上, 直接以前台服务运行
            startForeground(this);
        } else {
            // API 26 以下, 交给 ForegroundEnablingService 处理前台通知
            intent = new Intent(this, ForegroundEnablingService.class);
            startService(intent);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Cleared so the helper no longer finds a destroyed instance.
        instance = null;

        if(intent != null){
            stopService(intent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    private static void startForeground(Service service) {
        String channelId = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "my";
            channelId = createNotificationChannel(service, channelName, channelName);
        }

        // channelId stays null below API 26, where no channel is needed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
        Notification notification = builder.build();

        //设置通知栏为前台服务，并指定参数
        notification.flags = Notification.FLAG_ONGOING_EVENT |
                Notification.FLAG_FOREGROUND_SERVICE |
                Notification.FLAG_NO_CLEAR;

        service.startForeground(NOTIFICATION_ID, notification);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(Service service, String channelId, String channelName) {
        //改变这些值 不会改变已经创建的渠道的属性
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        // Uses the same id "my" as the helper's channel, which also sets a blue light color;
        // whichever call creates the channel first fixes its settings.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager =  (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(channel);

        return channelId;
    }
}
