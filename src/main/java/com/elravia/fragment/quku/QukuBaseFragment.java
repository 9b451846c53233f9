/*
 * Drives the shared loading, error and no-data screens of the quku pages from typed messages.
 * Subclasses call sendMessage with a PageState, and messageHandler reacts to it: it toggles
 * pull-to-refresh, calls switchStatus to swap between the status layout and the page layout, and
 * forwards results to the networkLoadSuccess and networkLoadFaild hooks. The firstLoad and
 * loadMore flags decide whether a state change replaces the page with a status screen or leaves
 * the loaded content visible.
 */
package com.elravia.fragment.quku;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;
import com.elravia.fragment.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

//预设页面加载状态
public class QukuBaseFragment extends BaseFragment {

    /**
     * True until a load finishes, so only the first load, or a retry after an error, covers the
     * page with the loading screen.
     */
    protected boolean firstLoad = true;
    /**
     * Set by subclasses while paging; a failure during paging then keeps the current list instead
     * of showing the error screen.
     */
    protected boolean loadMore = false;
    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading;
    protected TextView statusText;
    protected ImageView statusPhoto;
    protected LinearLayout pageLayout;
    protected SmartRefreshLayout smartRefreshLayout;
    /**
     * Status codes: 1 shows the spinner and loading text, 2 shows the error image, 3 and 4 show
     * the page, and 5 shows the no-data image; any other value changes nothing.
     */
    protected void switchStatus(Integer status){
        if(status == 1){
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("正在努力加载中...");
            pageLayout.setVisibility(View.GONE);
        }else if(status == 2){
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);
            // An image-load exception is ignored, so the visibility changes around it still take
            // effect.
            try {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity()).load(R.drawable.load_error).apply(options).into(statusPhoto);
            }catch (Exception e){}
            statusText.setVisibility(View.GONE);
            statusText.setText("网络不给力, 加载失败!");
            pageLayout.setVisibility(View.GONE);
        }else if(status == 3){
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        }else if(status == 4){
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        }else if(status == 5){
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);
            try {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity()).load(R.drawable.load_nodata).apply(options).into(statusPhoto);
            }catch (Exception e){}
            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
            pageLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Built with no Looper argument, the Handler uses the Looper of the thread that creates the
     * fragment, so messages sent from network callback threads are handled on that thread.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The key matches the one both sendMessage overloads write; a message without it gives
            // a null state and the switch throws.
            PageState pageState = (PageState)bundle.getSerializable("type");
            switch (pageState){
                case PAGE_START:
                    // A later refresh leaves the current page visible rather than flashing the
                    // loading screen.
                    if(firstLoad) {
                        if(smartRefreshLayout != null){
                            smartRefreshLayout.setEnableRefresh(false);
                        }
                        switchStatus(1);
                    }
                    break;
                case PAGE_COMPLATE:
                    if(smartRefreshLayout != null){
                        smartRefreshLayout.setEnableRefresh(true);
                        smartRefreshLayout.finishRefresh(true);
                    }
                    switchStatus(3);
                    firstLoad = false;
                    break;
                case NETWORK_START:
                    if(firstLoad) {
                        if(smartRefreshLayout != null){
                            smartRefreshLayout.setEnableRefresh(false);
                        }
                        switchStatus(1);
                    }
                    break;
                case NETWORK_SUCCESS:
                    firstLoad = false;
                    if(smartRefreshLayout != null){
                        smartRefreshLayout.setEnableRefresh(true);
                        smartRefreshLayout.finishRefresh(true);
                    }
                    switchStatus(3);
                    networkLoadSuccess(msg.obj);
                    break;
                // msg.obj must hold an Exception here, because it is cast below.
                case NETWORK_FAILD:
                    if(smartRefreshLayout != null){
                        // The refresh is finished at once, and the error screen follows 500 ms
                        // later through NETWORK_FAILD_DELAY.
                        smartRefreshLayout.finishRefresh(0,false);
                    }
                    messageHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            QukuBaseFragment.this.sendMessage(PageState.NETWORK_FAILD_DELAY);
                        }
                    }, 500);
                    Exception e = (Exception)msg.obj;
                    Log.d("DEBUG",e.toString());
                    networkLoadFaild(e);
                    break;
                case NETWORK_FAILD_DELAY:
                    if(smartRefreshLayout != null){
                        smartRefreshLayout.setEnableRefresh(false);
                    }
                    // The listener removes itself when tapped, so repeated taps start only one
                    // reload; it resets both load flags so onLoadPage runs as a fresh first load.
                    errorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setOnClickListener(null);
                            isLoaded = false;
                            firstLoad = true;
                            onLoadPage();
                        }
                    });
                    if(!loadMore) {
                        switchStatus(2);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void networkLoadSuccess(Object obj){}

    protected void networkLoadFaild(Exception e){}

    /**
     * The payload goes in Message.obj and the state in the Bundle; handleMessage reads them back
     * the same way.
     */
    protected void sendMessage(PageState type, Object obj){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        message.obj = obj;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    protected void sendMessage(PageState type){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

}
