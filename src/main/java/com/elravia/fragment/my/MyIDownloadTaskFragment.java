/*
 * Shows the download tasks held by MainActivity's downloadService, switching between loading, list
 * and empty states, and lets the user pause or resume one task or all of them. loadData shows the
 * loading state, copies the service list into trackList after 200 ms, and then posts to
 * messageHandler, whose networkLoadSuccess picks the list or empty state. eventProcess reacts to
 * bus events by reloading the whole list, refreshing one visible row, or updating the all-control
 * label. trackList is the same list object given to DownloadTaskAdapter, so it is always cleared
 * and refilled in place.
 */
package com.elravia.fragment.my;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.elravia.adapter.BaseViewHolder;
import com.elravia.adapter.DownloadTaskAdapter;
import com.elravia.fragment.NeedLoginFragment;
import com.elravia.service.DownloadService;
import com.elravia.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements the click listener itself so that the close button and the all-control button share
 * one onClick.
 */
public class MyIDownloadTaskFragment extends NeedLoginFragment implements View.OnClickListener {
    
    protected LinearLayout errorLayout; //状态显示
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;
    
    protected LinearLayout pageLayout;

    // 下载的列表 
    protected GridView gridView;
    /**
     * Passed to the adapter once in onCreatedView, which is why every refresh clears and refills
     * this list instead of replacing it.
     */
    protected List<JSONObject> trackList = new ArrayList<JSONObject>();
    
    protected TextView downloadControl;
    protected TextView downloadTaskTotal;
    
    @Override
    public void onCreatedView(View view) {
        // Relies on the layout structure. The root child 0 is the status layout holding a progress
        // bar, an image and a text in that order, and the grid is the second child of root child
        // 1. Reordering the layout breaks these casts.
        LinearLayout baseLayout = (LinearLayout) view;
        
        // 默认的错误信息
        errorLayout = (LinearLayout) baseLayout.getChildAt(0);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);

        // page 列表数据展示列表
        pageLayout = (LinearLayout) baseLayout.getChildAt(1);
        gridView = (GridView) pageLayout.getChildAt(1);
        
        downloadTaskTotal = (TextView) view.findViewById(R.id.download_task_total);
        downloadControl = (TextView) view.findViewById(R.id.btn_download_control);
        downloadControl.setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        
        gridView.setAdapter(new DownloadTaskAdapter(this.getActivity(), trackList, R.layout.common_download_task_list_item));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity mainActivity = (MainActivity) MyIDownloadTaskFragment.this.getActivity();
                // Tapping a paused or errored task resumes it, and tapping a task in any other
                // state pauses it. Either way, the row is then redrawn from the same task object.
                JSONObject currentTask = trackList.get(position);
                String currentTaskStatus = null;
                try {
                    currentTaskStatus = currentTask.getString("state");
                } catch (Exception e) {}
                if (currentTaskStatus.equals("pause") || currentTaskStatus.equals("error")) {
       
                    mainActivity.downloadService.resumeTask(trackList.get(position));
                    updateDownloadItem(position, currentTask);
                } else {
                    mainActivity.downloadService.pauseTask(trackList.get(position));
                    updateDownloadItem(position, currentTask);
                }
            }
        });
        
        // Sets the label from the service's paused flag, or rebinds the service if it is missing.
        setDownloadControlButton();
    }
    
    @Override
    protected void onLoadPage() {
        loadData();
    }

    private void loadData() {
        switchStatus(1);
        
        // After 200 ms the list is copied from the service. If the activity or service is null,
        // trackList keeps its old contents. The success message is still sent, so the page always
        // leaves the loading state.
        Handler handler = new Handler();  
        handler.postDelayed(new Runnable() {
            public void run() {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null && mainActivity.downloadService != null) {
                    List<JSONObject> downloadTaskList = mainActivity.downloadService.getList();
                    trackList.clear();
                    for (int i = 0; i < downloadTaskList.size(); i++) {
                        trackList.add(downloadTaskList.get(i));
                    }
                }
                messageHandler.sendEmptyMessage(1);
            }
        }, 200);
    }
    
    /**
     * Ignores the message contents and always calls networkLoadSuccess(null), so any message
     * counts as a finished load.
     */
    protected Handler messageHandler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            networkLoadSuccess(null);
        }
    };  
    
    /**
     * 切换状态 
     * @param status
     */
    protected void switchStatus(Integer status) {
        // 1 is loading, 2 is the error image, 3 is the list, and 4 is the empty image. Any other
        // value changes no views.
        if(status == 1) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("正在努力加载中...");
            
            pageLayout.setVisibility(View.GONE);
        }else if (status == 2) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);
            
            RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL); // 全部缓存
            Glide.with(getActivity()).load(R.drawable.load_error).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            statusText.setText("网络不给力, 加载失败!");
            
            pageLayout.setVisibility(View.GONE);
        }else if (status == 3) {
            // 正常展示数据
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        }else if (status == 4) {
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL); // 全部缓存
            Glide.with(getActivity()).load(R.drawable.load_nodata).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
            
            pageLayout.setVisibility(View.GONE);
        }
    }
    
    protected void networkLoadSuccess(Object results) {
        // The results argument is ignored, and the choice rests only on trackList. For example, 3
        // tasks show the label "总共 3 个任务" and the list, while 0 tasks show the empty state.
        if(trackList.size() != 0) {
            downloadTaskTotal.setText("总共 " + trackList.size() + " 个任务");
            switchStatus(3);
            ((DownloadTaskAdapter)gridView.getAdapter()).notifyDataSetChanged();
        }else {
            switchStatus(4);
        }
    }
    
    protected void networkLoadFaild(Exception e) {
    
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                back();
                break;
            case R.id.btn_download_control:
                MainActivity activity = (MainActivity) this.getActivity();
                // Toggles on the service's paused flag: if paused, it starts all tasks and the
                // label offers pause-all; otherwise it pauses all tasks and the label offers
                // start-all.
                if (activity.downloadService.paused) {
                    activity.downloadService.startAll();
                    downloadControl.setText("全部暂停");
                    
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("i_download_task_page_update_list");
                    // Posts a list-update event, which the update_list branch of eventProcess
                    // handles by rereading the service list.
                    EventBus.getDefault().post(messageEvent);
                } else {
                    activity.downloadService.pauseAll();
                    downloadControl.setText("全部开始");
                    
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("i_download_task_page_update_list");
                    EventBus.getDefault().post(messageEvent);
                }
                break;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void eventProcess(MessageEvent messageEvent) {
        if (messageEvent.getType().equals("i_download_task_page_update")) {
            // A full reload goes through loadData, with the loading state and the 200 ms delay.
            onLoadPage();
        } else if (messageEvent.getType().equals("i_download_task_page_update_download_control")) {
            setDownloadControlButton();
        } else if (messageEvent.getType().equals("i_download_task_page_update_list")) {
            // Rereads the list at once, without the loading state or delay. Unlike loadData, there
            // is no null check on the activity or service here.
            MainActivity mainActivity = (MainActivity) MyIDownloadTaskFragment.this.getActivity();
            List<JSONObject> downloadTaskList = mainActivity.downloadService.getList();
            
            this.trackList.clear();
            for (int i = 0; i < downloadTaskList.size(); i++) {
                this.trackList.add(downloadTaskList.get(i));
            }
            
            if (trackList.size() != 0) {
                switchStatus(3);
                downloadTaskTotal.setText("总共 " + trackList.size() + " 个任务");
                ((DownloadTaskAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }else {
                switchStatus(4);
            }
        }else if (messageEvent.getType().equals("i_download_task_page_update_item")) {
            JSONObject newTask = (JSONObject) messageEvent.getData();
            // If the payload has no "position", the value stays -1. This is below any first
            // visible position, so no row is touched.
            Integer position = -1;
            try {
                position = newTask.getInt("position");
            } catch (Exception e) {}
            updateDownloadItem(position, newTask);
        }
    }
    
    /**
     * Redraws one row in place without notifyDataSetChanged, and only if it is on screen. For
     * example, with the first visible position at 4, position 6 maps to grid child 2.
     */
    private void updateDownloadItem(int position, JSONObject task) {
        int visiblePosition = this.gridView.getFirstVisiblePosition();
 
        // 如果该行在可见范围内，则直接刷新该item
        if ( position >= visiblePosition && position <= this.gridView.getLastVisiblePosition() ) {
         
            // 获取指定位置view对象
            View view = this.gridView.getChildAt( position - visiblePosition);
            Object object = view.getTag();
            // Only rows whose tag is a BaseViewHolder are updated, because the size text and
            // progress bar are looked up through that holder.
            if( object instanceof BaseViewHolder ){
                BaseViewHolder viewHolder = (BaseViewHolder) view.getTag();
                
                String state = null;
                try {
                    state = task.getString("state");
                } catch (Exception e) {}
                
                TextView sizeView = (TextView) viewHolder.getView(R.id.size_view);
                ProgressBar progressBar = (ProgressBar) viewHolder.getView(R.id.download_progress);
                
                if (state.equals("running")) {
                    String spaceString = null;
                    Integer progress = 0;
                    try {
                        Long current = task.getLong("current");
                        Long total = task.getLong("total");
                        spaceString = SizeUtil.getDataSize(current) + " / " + SizeUtil.getDataSize(total) + " 点击暂停";
                        Double cur = new Double(current);
                        Double max = new Double(total);
                        // For example, current 1 and total 3 give 33.33, which ceil rounds up to
                        // 34. If reading either value fails, progress stays 0 and the size text
                        // stays null.
                        progress = (int) Math.ceil((cur / max) * 100);
                    } catch (Exception e) {}

                    sizeView.setText(spaceString);
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                } else if (state.equals("pause")) {
                    sizeView.setText("已暂停, 点击开始");
                    
                    progressBar.setVisibility(ProgressBar.GONE);
                } else if (state.equals("wait_for_download")) {
                    sizeView.setText("等待下载中, 点击取消");
                    
                    progressBar.setVisibility(ProgressBar.GONE);
                } else if (state.equals("error")) {
                    sizeView.setText("下载出错, 点击重试");
                    
                    progressBar.setVisibility(ProgressBar.GONE);
                }

            }
        }
    }
    
    /**
     * Does nothing when the fragment is detached (no activity). With no service, it shows a toast
     * and binds the service again.
     */
    private void setDownloadControlButton() {
        MainActivity mainActivity = (MainActivity) this.getActivity();
        if (mainActivity != null) {
            if (mainActivity.downloadService != null) {
                if (mainActivity.downloadService.paused) {
                    downloadControl.setText("全部开始");
                } else {
                    downloadControl.setText("全部暂停");
                }
            } else {
                Toast.makeText(this.getActivity(), "下载服务异常, 正在重新初始化...", Toast.LENGTH_LONG).show();
                
                Intent serviceIntent = new Intent(mainActivity, DownloadService.class);
                // BIND_AUTO_CREATE creates the service if it is not running, using the activity's
                // own serviceConnection for the binding.
                mainActivity.bindService(serviceIntent, mainActivity.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
}
