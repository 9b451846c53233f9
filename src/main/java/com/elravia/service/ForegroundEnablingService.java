/*
 * Started by ForegroundService below API 26, this service reaches it through
 * ForegroundService.instance and does nothing while that is null. It puts ForegroundService and
 * then itself in the foreground, with notifications under the same id. It then drops its own with
 * stopForeground(true) and stops itself. Finally it posts a custom player notification under that
 * same id.
 */
package com.elravia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.elravia.R;

public class ForegroundEnablingService extends Service {
    /**
     * Both startForeground calls and the player notification use this one id, 10, rather than
     * ForegroundService's own 100.
     */
    private static final int NOTIFICATION_ID = 10;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //ForegroundService 未运行时直接返回
        if(ForegroundService.instance == null){
            Log.e(ForegroundService.class.getSimpleName(), ForegroundService.class.getSimpleName() + " not running");

            // Returns START_STICKY even on this path, so the system may recreate the service after
            // killing it.
            return Service.START_STICKY;
        }

        //把 ForegroundService 设为前台服务
        startForeground(ForegroundService.instance);

        //用同一个通知把自己也设为前台服务
        startForeground(this);

        //撤下自己的前台通知
        this.stopForeground(true);
        //服务使命完成。开始自杀
        this.stopSelf();

        // Set after stopSelf, which does not end this call, so initStatusBar still runs with the
        // manager ready.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        initStatusBar();

        return Service.START_STICKY;
    }

    private static void startForeground(Service service) {
        // From API 26 this only creates the channel and makes no foreground call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "my";
            createNotificationChannel(service, channelName, channelName);
        } else {
            // Below API 26 the channel id is ignored, and the notification gets no icon or text of
            // its own.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, null);
            Notification notification = builder.build();

            //设置通知栏为前台服务，并指定参数
            notification.flags = Notification.FLAG_ONGOING_EVENT |
                    Notification.FLAG_FOREGROUND_SERVICE |
                    Notification.FLAG_NO_CLEAR;

            service.startForeground(NOTIFICATION_ID, notification);
        }
    }
    /**
     * Creates channel "my" at low importance; the returned id is the one passed in, so callers can
     * hand it straight to a builder.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(Service service, String channelId, String channelName) {
        //改变这些值 不会改变已经创建的渠道的属性
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);

        //在锁屏页面隐藏通知内容
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

        return channelId;
    }

    /**
     * Builds the player notification from the common_status_bar_player layout; tapping it opens
     * com.elravia.activity.MainActivity, named by component.
     */
    private void initStatusBar(){
        Notification.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "my";
            String channelId = createNotificationChannel(this, channelName, channelName);
            notificationBuilder = new Notification.Builder(this, channelId);
        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Icon icon = Icon.createWithResource(this, R.drawable.icon);
            notificationBuilder.setSmallIcon(icon);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon);
        }

        Intent nfIntent = new Intent();
        nfIntent.setComponent(new ComponentName(getPackageName(), "com.elravia.activity.MainActivity"));
        PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(),0,nfIntent,0);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.common_status_bar_player);

        try {
            // Older releases take the layout through setContent instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                notificationBuilder.setCustomContentView(remoteViews); //android 24以上的版本才有
                notificationBuilder.setStyle(new Notification.MediaStyle());
            } else {
                notificationBuilder.setContent(remoteViews);
            }
        } catch (Exception e){
            Log.i("AAA", e.toString());
        }

        Notification notification = notificationBuilder.build();
        // OR-ed in, so the builder's own flags stay and the notification cannot be cleared.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
