/*
 * Entry screen that checks the server for an upgrade, then routes to the first-run or the regular
 * start screen. When the activity is not its task's root it finishes at once and does nothing
 * else. Otherwise it shows a fullscreen layout and sends the installed version code to the server.
 * The network callbacks post the outcome to messageHandler: a failure or an unparsable reply
 * simply launches the app. A nonzero need_upgrade opens a dialog whose buttons either launch the
 * app or open the download link and end the process. launchApp picks WelcomeActivity or
 * SplashAdActivity from the "launched" preference and finishes this activity.
 */
package com.elravia.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.R;
import com.elravia.component.AutoWrapTextView;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesHelper;
import com.elravia.util.UpgradeAlertDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the task-root flag with a null tag.
        Log.i(null, this.isTaskRoot() + " aaa");
        // A second instance that is not the root of its task closes immediately, with no layout
        // shown and no upgrade check.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }

        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launch);
        checkUpgrade();
    }

    private void checkUpgrade() {
        PackageManager manager = getPackageManager();
        // Stays 0 when the package lookup fails, so the server is then asked with version_code=0.
        Integer version_code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version_code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HttpRequest.get(this, "https://app.appserver.example/upgrade_check.php?os_type=android&version_code="+version_code+"&_t="+Math.random(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Message 0 carries the error text, but the handler's default branch ignores it
                // and launches the app anyway.
                Message message = new Message();
                message.what = 0;
                message.obj = e.getLocalizedMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                // The body has already been read into a string, so the response can be closed
                // before parsing.
                response.close();
                try{
                    JSONObject json = new JSONObject(data);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = json;
                    // Holds the result for one second on the callback thread before posting it.
                    Thread.sleep(1000);
                    messageHandler.sendMessage(message);
                }catch (Exception e){
                    Message message = new Message();
                    message.what = 0;
                    message.obj = e.getLocalizedMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                // Handles message 0 and any code other than 1 by launching without an upgrade
                // prompt.
                default:
                    launchApp();
                    break;
                case 1:
                    String version_name = null, description = null, link = null;
                    JSONObject data = (JSONObject) msg.obj;
                    Integer needUpgradeVal = 0;
                    try{
                        // For example, a reply with data.need_upgrade = 1 shows the dialog, while
                        // a reply with no "data" object throws here first, so the value stays 0
                        // and the app launches.
                        needUpgradeVal = data.getJSONObject("data").getInt("need_upgrade");
                        version_name = data.getJSONObject("data").optString("version_name");
                        description = data.getJSONObject("data").optString("description");
                        link = data.getJSONObject("data").getString("link");
                    }catch (Exception e){
                        // values read before the failing field are kept, the rest stay null
                    }
                    if (needUpgradeVal != 0) {
                        //设置对话框
                        final View upgradeView = LayoutInflater.from(LaunchActivity.this).inflate(R.layout.common_upgrade, null);
                        final AlertDialog upgradeDialog = UpgradeAlertDialog.show(LaunchActivity.this, upgradeView);
                        // If showing the dialog throws, the handler returns without calling
                        // launchApp and no further navigation happens.
                        try {
                            upgradeDialog.show();
                        }catch (Exception e){
                            return;
                        }
                        TextView versionName = (TextView) upgradeView.findViewById(R.id.version_name);
                        versionName.setText(version_name);
                        AutoWrapTextView descr = (AutoWrapTextView) upgradeView.findViewById(R.id.description);
                        // optString returns an empty string rather than null, so description is
                        // set here; literal backslash-n pairs in the text, as in "a\nb", become
                        // real line breaks.
                        descr.setText(description.replace("\\n", "\n"));
                        final View btnCancel = upgradeView.findViewById(R.id.btn_cancel);
                        // A final copy of link, so the click listener below can capture it.
                        final String apkDownloadLink = link;
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("系统更新", "发现新版本, 忽略更新");
                                // Ignoring the upgrade dismisses the dialog and continues into the
                                // normal launch path.
                                upgradeDialog.dismiss();
                                Toast.makeText(LaunchActivity.this, "正在启动APP, 请稍等...", Toast.LENGTH_SHORT).show();
                                launchApp();
                            }
                        });
                        final View btnUpgrade = upgradeView.findViewById(R.id.btn_upgrade);
                        btnUpgrade.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("系统更新", "发现新版本, 立即更新");
                                // Opens the download link with ACTION_VIEW for whichever app
                                // handles it, then System.exit ends this process.
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(apkDownloadLink));
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);
                                System.exit(0);
                            }
                        });
                    }
                    else{
                        Log.i("系统更新", "没有新版本");
                        launchApp();
                    }
                    break;
            }
        }
    };

    /**
     * Posts the navigation with zero delay, so it runs after the current handler message or click
     * has finished.
     */
    private void launchApp(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesHelper splaunch = new SharedPreferencesHelper(LaunchActivity.this, "");
                // Defaults to false, so a missing key counts as a first run and leads to
                // WelcomeActivity; otherwise SplashAdActivity opens with the extra first=true.
                Boolean launched = (Boolean) splaunch.getSharedPreference("launched", false);
                if (! launched) {
                    Intent intent = new Intent(LaunchActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    // Finishing removes the launch screen from the back stack, so back from the
                    // next screen does not return here.
                    finish();
                }
                else{
                    Intent intent = new Intent(LaunchActivity.this, SplashAdActivity.class);
                    intent.putExtra("first", true);
                    startActivity(intent);
                    finish();
                }
            }
        }, 0);
    }
}
