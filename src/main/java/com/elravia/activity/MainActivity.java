/*
 * Runs the app's main screen: a fragment stack under a mini player bar, plus a status-bar
 * notification with transport buttons, all driving playerService. Player control arrives from four
 * sources: the bar buttons, headset buttons, notification button broadcasts handled by mReceiver,
 * and the public play and setPlayList methods. PlayerReceiver listens for "com.elravia.player"
 * state broadcasts and updates the bar and the shared RemoteViews together. The notification is
 * always re-posted under id 100, so each update replaces the previous one. Fragments are pushed
 * through pushFragment, and fragmentNameList mirrors the back stack so the back key can tell when
 * the root fragment is showing.
 */
package com.elravia.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;
import com.elravia.application.DjyeApplication;
import com.elravia.component.RotateImageView;
import com.elravia.fragment.main.MainFragment;
import com.elravia.service.DownloadService;
import com.elravia.service.ForegroundService;
import com.elravia.service.HeadsetButtonReceiver;
import com.elravia.service.PlayerService;
import com.elravia.util.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
	
	/**
	 * Assigned only in initNotificationBar. Every notify and cancel below depends on that method
	 * having run first.
	 */
	private NotificationManager notificationManager;
	
	/**
	 * The root fragment, pushed in init when no fragment is current yet. That is why it is never
	 * recorded in fragmentNameList.
	 */
	public Fragment mainFragment;
	/**
	 * Class names of the fragments pushed on top of another fragment, in push order, kept in step
	 * with the back stack. An empty list means only the root fragment is showing.
	 */
	private List<String> fragmentNameList = new Vector<String>();
	/**
	 * Sleep-timer labels, filled in init. Index 0 turns the timer off, indices 1 to 4 are fixed
	 * minute values written as number plus "分钟", and index 5 is the custom entry.
	 * showIntervalSetting depends on this exact order and format.
	 */
	private List<String> timeList = new ArrayList<String>();
	
	/**
	 * The notification's custom layout. It is built once and then mutated in place before each
	 * rebuild, so text, images and button visibility carry over between updates.
	 */
	private RemoteViews remoteViews;
	/**
	 * Rebuilt into a new Notification after every RemoteViews change, because the posted
	 * notification does not follow later changes to remoteViews.
	 */
	private Notification.Builder mBuilder;
	/**
	 * The most recently built notification, always posted under id 100 with FLAG_NO_CLEAR so the
	 * user cannot swipe it away.
	 */
	@SuppressLint("NewApi")
	private Notification notification;
	
	// ### 常用变量 ###
	private boolean pushingFragment = false;
	
	// ### 广播 ###
	private PlayerReceiver playerReceiver;
	/**
	 * Broadcast actions fired by the notification buttons. They are wired in
	 * registerNotificationButtonEvents and handled by mReceiver.
	 */
	public static final String PREV_CLICK_ACTION = "notification.prev_click";
	public static final String PAUSE_CLICK_ACTION = "notification.pause_click";
	public static final String GOON_CLICK_ACTION = "notification.goon_click";
	public static final String NEXT_CLICK_ACTION = "notification.next_click";
	
	/**
	 * Turns notification button broadcasts into player calls. Actions it does not recognise, or a
	 * missing playerService, are ignored. It is registered by registerNotificationReceiver and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(NEXT_CLICK_ACTION)) {
				if(playerService != null) {
					playerService.playNext();
				}
			}
			if(intent.getAction().equals(PREV_CLICK_ACTION)) {
				if(playerService != null) {
					playerService.playPrev();
				}
			}
			if(intent.getAction().equals(PAUSE_CLICK_ACTION)) {
				if(playerService != null) {
					playerService.pause();
				}
			}
			if(intent.getAction().equals(GOON_CLICK_ACTION)) {
				if(playerService != null) {
					playerService.goon();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 申请运行时权限
		if (!EasyPermissions.hasPermissions(this,
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.ACCESS_WIFI_STATE",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.WAKE_LOCK",
		"android.permission.READ_PHONE_STATE",
		"android.permission.INTERNET",
		"android.permission.ACCESS_FINE_LOCATION")) {
			// Request code 8 comes back through onRequestPermissionsResult to EasyPermissions. If
			// anything is denied, onPermissionsDenied offers to open settings. The request does
			// not block, so init still runs right away.
			EasyPermissions.requestPermissions(
			this, // 上下文
			"为保证应用正常使用，请允许以下权限!",
			8, // 请求码
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.ACCESS_NETWORK_STATE",
			"android.permission.WAKE_LOCK",
			"android.permission.READ_PHONE_STATE",
			"android.permission.INTERNET",
			"android.permission.ACCESS_FINE_LOCATION");
		}
		try {
			setContentView(R.layout.activity_main);
		} catch(Exception e) {
			
		}
		// init looks up views from activity_main, so it has to run after setContentView.
		init();
	}
	
	private void init() {
		// 启动前台服务
		try {
			// Both branches call startService. The Intent is kept in foregroundIntent.
			foregroundIntent = new Intent(this, ForegroundService.class);
			if (Build.VERSION.SDK_INT >= 26) {
				startService(foregroundIntent);
			} else {
				startService(foregroundIntent);
			}
		} catch(Exception e) {
			
		}
		// Headset media buttons map onto the same player calls as the on-screen bar. Play/pause
		// toggles based on whether the current playerState is PLAYING.
		HeadsetButtonReceiver receiver = new HeadsetButtonReceiver(this);
		receiver.setOnHeadsetListener(new HeadsetButtonReceiver.onHeadsetListener() {
			@Override
			public void playOrPause() {
				if(playerService != null) {
					if(playerService.playerState == PlayerService.PlayerState.PLAYING) {
						playerService.pause();
					} else {
						playerService.goon();
					}
				}
			}
			@Override
			public void playNext() {
				if(playerService != null) {
					playerService.playNext();
				}
			}
			@Override
			public void playPrevious() {
				if(playerService != null) {
					playerService.playPrev();
				}
			}
		});
		// Order matters: showIntervalSetting treats index 0 as off, index 5 as custom, and parses
		// the minutes out of the entries in between.
		timeList.add("关闭定时");
		timeList.add("15分钟");
		timeList.add("30分钟");
		timeList.add("60分钟");
		timeList.add("90分钟");
		timeList.add("自定义");
		// The play and pause buttons share one spot in the bar. PlayerReceiver shows play while
		// paused and pause while playing.
		ImageView btnPlay = (ImageView) findViewById(R.id.player_btn_play);
		if(btnPlay != null) {
			btnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(playerService != null) {
						playerService.goon();
					}
				}
			});
		}
		ImageView btnPause = (ImageView) findViewById(R.id.player_btn_pause);
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(playerService != null) {
					playerService.pause();
				}
			}
		});
		ImageView btnPrev = (ImageView) findViewById(R.id.player_btn_prev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(playerService != null) {
					playerService.playPrev();
				}
			}
		});
		ImageView btnNext = (ImageView) findViewById(R.id.player_btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(playerService != null) {
					playerService.playNext();
				}
			}
		});
		ImageView photo = (ImageView) findViewById(R.id.player_photo);
		// Circle-cropped default cover with full disk caching. PlayerReceiver replaces it with the
		// track cover on CONVER_READY.
		RequestOptions options = RequestOptions.circleCropTransform().placeholder(R.drawable.player).diskCacheStrategy(DiskCacheStrategy.ALL);
		try {
			Glide.with(this).load(R.drawable.player).apply(options).into(photo);
		} catch(Exception e) {
			
		}
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.player_bar);
		// Tapping anywhere on the mini player bar opens the full PlayerActivity with the slide-in
		// animation.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_slient);
			}
		});
		// PlayerReceiver keeps the bar and the notification in sync with player state broadcasts.
		// It is unregistered in onDestroy.
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter("com.elravia.player");
		registerReceiver(playerReceiver, filter);
		mainFragment = MainFragment.newInstance(MainFragment.class, R.layout.main_fragment, new Bundle());
		// No fragment is current yet, so this adds the root directly without a back-stack entry
		// and without recording it in fragmentNameList.
		pushFragment(mainFragment);
		Handler handler = new Handler();
		// Posted to the main thread so notification setup runs after onCreate returns. Until it
		// runs, remoteViews, mBuilder and notificationManager are still null.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					initNotificationBar();
					for(int i=0; i<100; i++) {
						// Sets placeholder welcome text until a track's CONVER_READY broadcast
						// fills in the real name and artist.
						remoteViews.setTextViewText(R.id.status_bar_player_track_name, "欢迎使用DJYE");
						remoteViews.setTextViewText(R.id.status_bar_player_track_artist, "DJ耶耶网");
						notification = mBuilder.build();
						notification.flags |= Notification.FLAG_NO_CLEAR;
						notificationManager.notify(100, notification);
					}
				} catch(Exception e) {
					
				}
			}
		}, 1);
	}
	
	
	// ### Fragment 管理 ###
	/**
	 * 推出最后一次压入的Fragment
	 */
	public void backPage() {
		// Removing the name first keeps fragmentNameList one-to-one with back-stack entries. For
		// example, with two pushed fragments the list goes from 2 to 1 and one transaction is
		// popped.
		if(fragmentNameList.size() != 0) {
			fragmentNameList.remove(fragmentNameList.size()-1);
			try {
				getSupportFragmentManager().popBackStack();
			} catch(Exception e) {
				
			}
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}
	
	/**
	 * 拦截返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches return true, so the system's default back handling never runs. At the
		// root, the user chooses between finishing the activity and moving the task to the
		// background.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// An empty name list means only the root fragment is left, so back becomes an exit
			// prompt instead of a pop.
			if(fragmentNameList.size() == 0) {
				AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要退出DJ耶耶网？")
				.setPositiveButton("坚决退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				})
				.setNegativeButton("后台运行", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						moveTaskToBack(true);
					}
				})
				.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();
				return true;
			} else {
				backPage();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 压入Fragment
	 * @param fragment
	 */
	public void pushFragment(Fragment fragment) {
		// The current fragment is taken as the last one the manager reports. When there are none,
		// the pushed fragment becomes the root.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		Fragment currentFragment = null;
		if(fragmentList.size() != 0) {
			currentFragment = fragmentList.get(fragmentList.size()-1);
		}
		pushFragment(currentFragment, fragment);
	}
	 
	/**
	 * 压入Fragment
	 * @param currentFragment
	 * @param fragment
	 */
	public void pushFragment(Fragment currentFragment, Fragment fragment) {
		// Only one instance of each fragment class may be on the stack. A second push of the same
		// class returns without doing anything.
		if(fragmentNameList.contains(fragment.getClass().toString())) {
			// 栈中已经有该类型的Fragment, 不应重复创建
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A fragment not yet added slides in over the current one and gets a back-stack entry. A
		// fragment already added is only shown, with no back-stack entry and no name recorded.
		if(!fragment.isAdded()) {
			if(currentFragment != null) {
				fragmentTransaction.setCustomAnimations(
						R.anim.slide_right_in,
						R.anim.slide_left_out,
						R.anim.slide_left_in,
						R.anim.slide_right_out
				);
				// The name is recorded before commit so it matches the back-stack entry. backPage
				// removes it again on pop.
				fragmentNameList.add(fragment.getClass().toString());
				try {
					fragmentTransaction.hide(currentFragment).add(R.id.layout, fragment).addToBackStack(null).commit();
				} catch(Exception e) {
					// 忽略提交事务时的异常
				}
			} else {
				// The root is added without addToBackStack, so popping can never remove it.
				fragmentTransaction.add(R.id.layout, fragment).commit();
			}
		} else {
			if(currentFragment != null) {
				fragmentTransaction.hide(currentFragment).show(fragment).commit();
			} else {
				fragmentTransaction.show(fragment).commit();
			}
		}
	}
	
	// ### 与PlayService交互 ###
	public void setPlayList(List<JSONObject> list) {
		// When the service is not bound, the list is not passed on: the user is told, a bind is
		// started, and the caller has to set the list again later.
		if(playerService != null) {
			playerService.setPlayList(list);
		} else {
			Toast.makeText(this, "试听服务异常, 正在重新初始化...", Toast.LENGTH_LONG).show();
			bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Opens the full player screen first, then starts playback at the given list position in
	 * playerService.
	 */
	public void play(Integer position) {
		// 显示播放页面
		Intent intent = new Intent(this, PlayerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_in, R.anim.translate_slient);
		try {
			if(playerService != null) {
				playerService.play(position);
			} else {
				Toast.makeText(this, "试听服务异常, 正在重新初始化...", Toast.LENGTH_LONG).show();
				bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
				playerService.play(position);
			}
		} catch(Exception e) {
		
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the analytics SDK the process is ending, then removes the persistent notification
		// (id 100) and unregisters both receivers.
		MobclickAgent.onKillProcess(this);
		if(notificationManager != null) {
			notificationManager.cancel(100);
		}
		if(mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if(playerService != null) {
			// Also stops the player service's work, so playback does not continue once this
			// activity is destroyed.
			playerService.destory();
		}
		if(playerReceiver != null) {
			unregisterReceiver(playerReceiver);
		}
	}
	
	// 运行时权限
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passing this as the callback routes the results into onPermissionsGranted or
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	
	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Offers to open the system application settings, where the user can grant the denied
		// permissions by hand. Tapping outside does not dismiss the dialog.
		AlertDialog permissionDialog = new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("系统权限受限, 打开设置?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		})
		.create();
		permissionDialog.setCanceledOnTouchOutside(false);
		permissionDialog.show();
	}
	
	// 监听分享回调事件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds a picker over timeList, preselects the timer that is currently running, and applies
	 * the user's choice through playerService.setInterval in minutes.
	 */
	public void showIntervalSetting() {
		// 当前定时对应的选项
		int position = 0;
		// Maps the active interval back to its label. For example, 30 gives "30分钟", which matches
		// index 2. Values not in the list, such as 45, leave the preselection at 0.
		if(playerService.intervalTime != 0L) {
			String intervalTimeString = String.valueOf(playerService.intervalTime);
			for(int i=0; i<timeList.size(); i++) {
				if(timeList.get(i).equals(intervalTimeString + "分钟")) {
					position = i;
					break;
				}
			}
		}
		// 定时选择器回执
		OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// Index 0 clears the timer by passing 0.
				if(options1 == 0) {
					playerService.setInterval(0L);
					Toast.makeText(MainActivity.this, "您已经取消延时关闭", Toast.LENGTH_SHORT).show();
				} else if(options1 >= 5 || options1 <= 0) {
					LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
					final View intervalDialogView = inflater.inflate(R.layout.common_interval_info, null);
					AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
					.setView(intervalDialogView)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText intervalTimeEditText = intervalDialogView.findViewById(R.id.interval_time);
							String intervalTimeString = intervalTimeEditText.getText().toString();
							// An empty entry only shows a hint. The dialog still closes because it
							// is a positive-button click.
							if(intervalTimeString.length() == 0) {
								Toast.makeText(MainActivity.this, "请输入延时分钟数", Toast.LENGTH_SHORT).show();
								return;
							}
							long intervalTimeLong = Long.parseLong(intervalTimeString);
							playerService.setInterval(intervalTimeLong);
							String tip = "播放将在" + intervalTimeLong + "分钟后关闭";
							Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton("取消", null)
					.show();
				} else {
					// For fixed entries the minutes come from the label itself. For example, index
					// 3 "60分钟" becomes "60", which is passed as 60.
					String intervalText = timeList.get(options1);
					intervalText = intervalText.replace("分钟", "");
					long interval = Long.parseLong(intervalText);
					playerService.setInterval(interval);
					String tip = "播放将在" + intervalText + "分钟后关闭";
					Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setTitleText("请选择延时关闭时间")
		.setSelectOptions(position)
		.build();
		pvOptions.setPicker(timeList);
		pvOptions.show();
	}
	
	/**
	 * Receives player broadcasts carrying a serialized PlayerState under "state" and the track
	 * JSON under "object". It updates the mini bar and the notification to match.
	 */
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PlayerService.PlayerState state = (PlayerService.PlayerState) intent.getSerializableExtra("state");
			final String object = intent.getStringExtra("object");
			JSONObject json = null;
			try {
				json = new JSONObject(object);
			} catch(Exception e) {
			
			}
			// Broadcasts without valid track JSON are ignored, whatever their state.
			if(json == null) {
				return;
			}
			switch (state) {
				case PAUSED:
					ImageView btnPlayPause = (ImageView) findViewById(R.id.player_btn_play);
					ImageView btnPausePause = (ImageView) findViewById(R.id.player_btn_pause);
					try {
						btnPlayPause.setVisibility(View.VISIBLE);
						btnPausePause.setVisibility(View.GONE);
					} catch(Exception e) {
					
					}
					// The cover is a RotateImageView: PAUSED pauses its spin, GOONED resumes it,
					// BUFFER_COMPLATE starts it and ENDED ends it.
					RotateImageView photoPause = (RotateImageView) findViewById(R.id.player_photo);
					photoPause.pause();
					// The notification swaps its play and pause buttons just like the bar does,
					// then it is rebuilt and re-posted under the same id.
					remoteViews.setViewVisibility(R.id.status_bar_player_btn_pause, View.GONE);
					remoteViews.setViewVisibility(R.id.status_bar_player_btn_play, View.VISIBLE);
					notification = mBuilder.build();
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notificationManager.notify(100, notification);
					break;
				case GOONED:
					ImageView btnPlayGoon = (ImageView) findViewById(R.id.player_btn_play);
					ImageView btnPauseGoon = (ImageView) findViewById(R.id.player_btn_pause);
					try {
						btnPlayGoon.setVisibility(View.GONE);
						btnPauseGoon.setVisibility(View.VISIBLE);
					} catch(Exception e) {
					
					}
					RotateImageView photoGoon = (RotateImageView) findViewById(R.id.player_photo);
					photoGoon.resume();
					remoteViews.setViewVisibility(R.id.status_bar_player_btn_pause, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.status_bar_player_btn_play, View.GONE);
					notification = mBuilder.build();
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notificationManager.notify(100, notification);
					break;
				case BUFFER_COMPLATE:
					ImageView btnPauseBc = (ImageView) findViewById(R.id.player_btn_pause);
					ImageView btnPlayBc = (ImageView) findViewById(R.id.player_btn_play);
					try {
						btnPlayBc.setVisibility(View.GONE);
						btnPauseBc.setVisibility(View.VISIBLE);
					} catch(Exception e) {
					
					}
					RotateImageView photoBc = (RotateImageView) findViewById(R.id.player_photo);
					photoBc.start();
					remoteViews.setViewVisibility(R.id.status_bar_player_btn_pause, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.status_bar_player_btn_play, View.GONE);
					notification = mBuilder.build();
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notificationManager.notify(100, notification);
					break;
				case ENDED:
					RotateImageView photoEnded = (RotateImageView) findViewById(R.id.player_photo);
					photoEnded.end();
					break;
				case CONVER_READY:
					ImageView photo = (ImageView) findViewById(R.id.player_photo);
					TextView name = (TextView) findViewById(R.id.player_track_name);
					TextView artist = (TextView) findViewById(R.id.player_track_artist);
					try {
						RequestOptions options = RequestOptions.circleCropTransform()
						.diskCacheStrategy(DiskCacheStrategy.ALL);
						// The bar loads the cover through the application's proxy URL, but the
						// notification copy below is fetched from the raw "conver" address.
						final String url = DjyeApplication.getProxy(MainActivity.this).getProxyUrl(json.getString("conver"));
						Glide.with(context).load(url).apply(options).into(photo);
						artist.setText(json.getString("artist"));
						name.setText(json.getString("name"));
						String trackName = null;
						String trackArtist;
						try {
							// The notification text comes from playerService's current track, not
							// from the broadcast JSON. If reading the name fails, both fields stay
							// null. If reading the artist fails, only the artist is null.
							trackName = playerService.currentMediaObject.getString("name");
							trackArtist = playerService.currentMediaObject.getString("artist");
						} catch(Exception e) {
							trackArtist = null;
						}
						remoteViews.setTextViewText(R.id.status_bar_player_track_name, trackName);
						remoteViews.setTextViewText(R.id.status_bar_player_track_artist, trackArtist);
						Log.e("正在下载状态栏封面图片", url);
						// The cover bitmap is decoded in the HTTP callback and passed to
						// messageHandler as message 1, so remoteViews is changed on the thread
						// that owns that handler.
						HttpRequest.get(MainActivity.this, json.getString("conver"), new Callback() {
							@Override
							public void onFailure(Call call, IOException e) {
								Log.e("状态栏封面图片下载失败", e.toString());
							}
							@Override
							public void onResponse(Call call, Response response) throws IOException {
								Log.e("状态栏封面图片下载成功", url);
								Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
								response.close();
								Message message = new Message();
								message.what = 1;
								message.obj = bitmap;
								messageHandler.sendMessage(message);
							}
						});
						// Posts the new text right away. The cover image follows in a second post
						// once the download finishes.
						notification = mBuilder.build();
						notification.flags |= Notification.FLAG_NO_CLEAR;
						notificationManager.notify(100, notification);
					} catch(Exception e) {
					
					}
					break;
				case READY:
					// READY shows the track name with the play button visible, meaning a track is
					// loaded but not playing yet.
					TextView nameReady = (TextView) findViewById(R.id.player_track_name);
					try {
						nameReady.setText(json.getString("name"));
						ImageView btnPlayReady = (ImageView) findViewById(R.id.player_btn_play);
						ImageView btnPauseReady = (ImageView) findViewById(R.id.player_btn_pause);
						btnPlayReady.setVisibility(View.VISIBLE);
						btnPauseReady.setVisibility(View.GONE);
					} catch(Exception e) {
					
					}
					break;
			}
			Log.d(this.toString(), intent.toString());
		}
	}
	
	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread.
	 * Message 1 carries the downloaded cover bitmap for the notification.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if(message.what == 1) {
				try {
					remoteViews.setImageViewBitmap(R.id.status_bar_player_photo, (Bitmap) message.obj);
					notification = mBuilder.build();
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notificationManager.notify(100, notification);
				} catch(Exception e) {
					
				}
			}
		}
	};
	
	@SuppressLint("NewApi")
	private void initNotificationBar() {
		registerNotificationReceiver();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// notificationManager is assigned just above, and createNotificationChannel relies on
			// it being set.
			String id = createNotificationChannel(null, "my", "my");
			mBuilder = new Notification.Builder(MainActivity.this, id);
		} else {
			mBuilder = new Notification.Builder(MainActivity.this);
		}
		if(Build.VERSION.SDK_INT >= 26) {
			mBuilder.setSmallIcon(R.drawable.a);
		} else {
			mBuilder.setSmallIcon(R.drawable.a);
		}
		
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification body brings MainActivity back. FLAG_UPDATE_CURRENT reuses
		// request code 100, replacing the extras of any earlier PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setPriority(Notification.PRIORITY_MAX);
		remoteViews = new RemoteViews(getPackageName(), R.layout.common_status_bar_player);
		registerNotificationButtonEvents(remoteViews);
		try {
			// From API 24 the custom view is set with MediaStyle. Older versions use setContent.
			if (Build.VERSION.SDK_INT >= 24) {
				mBuilder.setCustomContentView(remoteViews);
				Notification.MediaStyle style = new Notification.MediaStyle();
				mBuilder.setStyle(style);
			} else {
				mBuilder.setContent(remoteViews);
			}
		} catch(Exception e) {
			
		}
		notification = mBuilder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(100, notification);
	}
	
	@RequiresApi(api = Build.VERSION_CODES.O)
	private String createNotificationChannel(Service service, String channelId, String channelName){
		NotificationChannel chan = new
		NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManager.createNotificationChannel(chan);
		return channelId;
	}
	
	private void registerNotificationReceiver() {
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(PREV_CLICK_ACTION);
		intentFilter.addAction(PAUSE_CLICK_ACTION);
		intentFilter.addAction(GOON_CLICK_ACTION);
		intentFilter.addAction(NEXT_CLICK_ACTION);
		// Only the four notification actions pass this filter, so mReceiver ignores all other
		// broadcasts.
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Each button gets its own broadcast. The request codes are all 0, but the PendingIntents stay
	 * distinct because their Intent actions differ.
	 */
	private void registerNotificationButtonEvents(RemoteViews views) {
		Intent prevIntent = new Intent(PREV_CLICK_ACTION);
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0,prevIntent, 0);
		views.setOnClickPendingIntent(R.id.status_bar_player_btn_prev, prevPendingIntent);
		
		Intent pauseIntent = new Intent(PAUSE_CLICK_ACTION);
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0,pauseIntent, 0);
		views.setOnClickPendingIntent(R.id.status_bar_player_btn_pause, pausePendingIntent);
		
		Intent goonIntent = new Intent(GOON_CLICK_ACTION);
		PendingIntent goonPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0,goonIntent, 0);
		// The play-looking button sends the resume action, not a fresh play.
		views.setOnClickPendingIntent(R.id.status_bar_player_btn_play, goonPendingIntent);
		
		Intent nextIntent = new Intent(NEXT_CLICK_ACTION);
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0,nextIntent, 0);
		views.setOnClickPendingIntent(R.id.status_bar_player_btn_next, nextPendingIntent);
	}
	
	/**
	 * A BitmapDrawable returns its own bitmap. A NinePatchDrawable is drawn at its intrinsic size,
	 * using ARGB_8888 if it has any transparency and RGB_565 if it is opaque. Any other drawable
	 * returns null.
	 */
	private Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			Bitmap bitmap = Bitmap
			.createBitmap(
			drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight(),
			drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
			: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		} else {
			return null;
		}
	}
}
