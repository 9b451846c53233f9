/*
 * Base class for app pages. newInstance stores a layout id in the arguments, and onCreateView
 * inflates that layout once and returns the same root view on later calls. onLoadPage runs the
 * first time the page is at once resumed, not hidden and the pager's visible page. Resume,
 * setUserVisibleHint and onHiddenChanged each re-check these conditions, so whichever event comes
 * last starts the load. Registration with EventBus happens in onCreateView and lasts until
 * onDestroy.
 */
package com.elravia.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elravia.MessageEvent;
import com.elravia.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类: 按布局 id 创建视图 (只创建一次, 之后复用), 页面可见时懒加载 onLoadPage,
 * 接收全部 EventBus 消息 (主线程) 交给 eventProcess.
 */
public class BaseFragment extends Fragment {

    private static final String LAYOUT_ID_KEY = "base_fragment_layout_res_id";

    public enum PageState {
        PAGE_START, PAGE_COMPLATE, NETWORK_START, NETWORK_SUCCESS, NETWORK_FAILD, NETWORK_FAILD_DELAY
    }

    protected View rootView;

    // onLoadPage 运行前置为 true; 子类置回 false 则下次可见时重新加载
    protected boolean isLoaded = false;

    /**
     * cls needs a public no-argument constructor; any reflection failure becomes a
     * RuntimeException. A caller's args bundle is not copied: the layout id is written into that
     * same bundle.
     */
    public static Fragment newInstance(Class<? extends BaseFragment> cls, int layoutId, Bundle args) {
        BaseFragment fragment;
        try {
            fragment = cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("无法创建 " + cls.getName(), e);
        }
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putInt(LAYOUT_ID_KEY, layoutId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is destroyed, so a recreated view is the same object and
        // onCreatedView runs only once for each fragment instance.
        if (rootView == null) {
            // This relies on the arguments set by newInstance, which carry the layout id.
            rootView = inflater.inflate(getArguments().getInt(LAYOUT_ID_KEY), container, false);
            onCreatedView(rootView);
        } else if (rootView.getParent() != null) {
            // 翻页器重新挂上页面时沿用已有视图和数据
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // onCreateView can run several times for one instance, so registration is guarded;
        // EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. It happens in onDestroy rather than
        // onDestroyView, so a page whose view has been detached still receives events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLoadPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLoadPage();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tryLoadPage();
        }
    }

    /**
     * 视图已建好, 页面在前台, 未被隐藏, 且是翻页器当前页 (不在翻页器中时恒为当前页)
     */
    private void tryLoadPage() {
        // All five checks must pass. For example, a pager page resumed offscreen has
        // getUserVisibleHint false and loads later, when setUserVisibleHint(true) arrives.
        // isLoaded is set before onLoadPage, so a nested call cannot load the page twice.
        if (!isLoaded && rootView != null && isResumed() && !isHidden() && getUserVisibleHint()) {
            isLoaded = true;
            onLoadPage();
        }
    }

    public void onCreatedView(View view) {

    }

    protected void onLoadPage() {

    }

    /**
     * Delivered on the main thread; the base version ignores every event, and subclasses override
     * it to react to event types.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventProcess(MessageEvent event) {

    }

    /**
     * Assumes the host activity is MainActivity; under any other host the cast fails.
     */
    public void back() {
        ((MainActivity) getActivity()).backPage();
    }

    protected void onHomeKeyClicked() {

    }
}
