/*
 * Shows a detail page for one id: a blurred header image, a round cover, the name, and a ViewPager
 * of QukuDjChildFragment lists. onLoadPage reads the arguments, starts the header download and
 * builds one child list or three depending on the class. setHeaderConver downloads the cover on an
 * OkHttp thread and passes the Bitmap to messageHandler, which blurs it and sets it as the header
 * background.
 */
package com.elravia.fragment.quku;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;
import com.elravia.adapter.QukuFragmentPagerAdapter;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.FastBlur;
import com.elravia.util.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

//取库页面
public class QukuDjMainFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Tab titles, also handed to the pager adapter; their order matches the type values 0, 1 and 2
     * given to the three children.
     */
    private String[] menuList = {"最新","推荐","排行",};
    private String djType;
    private String djId;
    private String djName;
    private String djPic;
    /**
     * Runs on the Looper of the thread that created the fragment, so the header view is touched
     * there and not on the download thread.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A failed decode leaves a null bitmap, and any exception from blurring or a
                // missing header view is ignored, so the header keeps its old background.
                Bitmap bm = (Bitmap) msg.obj;
                FastBlur fastBlur = new FastBlur();
                bm = fastBlur.blurBitmap(getContext(),bm,25.0f,0.3f);
                BitmapDrawable drawable=new BitmapDrawable(bm);
                LinearLayout headerLayout = (LinearLayout) getActivity().findViewById(R.id.dj_detail_header);
                headerLayout.setBackgroundDrawable(drawable);
            }catch (Exception e){
            }
        }
    };
    @Override
    public void onCreatedView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.dj_detail_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        ViewCompat.setElevation(tabLayout, 0);
        for(int i=0;i<menuList.length;i++){
            tabLayout.addTab(tabLayout.newTab().setText(menuList[i]));
        }
        viewPager = (ViewPager) view.findViewById(R.id.dj_detail_viewpager);
        // A limit equal to the tab count keeps all three child lists alive, so switching tabs does
        // not reload them.
        viewPager.setOffscreenPageLimit(menuList.length);
        tabLayout.setupWithViewPager(viewPager);

        ImageView btnBack = (ImageView)view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onLoadPage() {
        Bundle args = getArguments();
        // The arguments must be present and must contain class, because djType.equals runs below.
        djId = args.getString("id");
        djName = args.getString("name");
        djPic = args.getString("pic");
        // The pic argument is a path relative to the image host, so the full URL is built here.
        djPic = "http://img.musicsite.example/"+djPic;
        djType = args.getString("class");
        // The same URL is loaded twice: once raw for the blurred header and once through Glide for
        // the round cover.
        setHeaderConver(djPic);
        TextView djNameText = (TextView)getActivity().findViewById(R.id.dj_detail_name);
        djNameText.setText(djName);
        try {
            ImageView djPicImage = (ImageView) getActivity().findViewById(R.id.dj_detail_conver);
            RequestOptions options = RequestOptions.circleCropTransform().placeholder(R.drawable.banner).diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext()).load(djPic).apply(options).into(djPicImage);
        }catch (Exception e){
        }
        // Album and chart pages have a single list, so the tab strip is hidden.
        if(djType.equals("zhuanji")){
            Bundle zhuanjiArgs = new Bundle();
            zhuanjiArgs.putString("id",args.getString("id"));
            zhuanjiArgs.putInt("type", 0);
            zhuanjiArgs.putString("class", "zhuanji");
            // The album child uses its own layout, which must keep the view nesting
            // QukuDjChildFragment expects.
            QukuDjChildFragment zhuanjiFragment = (QukuDjChildFragment) BaseFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_zhuanji_detail_child_fragment, zhuanjiArgs);
            fragmentList.add(zhuanjiFragment);
            tabLayout.setVisibility(View.GONE);
        }else if(djType.equals("paihangbang")){
            Bundle paihangbangArgs = new Bundle();
            paihangbangArgs.putString("id",args.getString("id"));
            paihangbangArgs.putInt("type", 0);
            paihangbangArgs.putString("class", "paihangbang");
            QukuDjChildFragment paihangbangFragment = (QukuDjChildFragment) BaseFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_dj_child_fragment, paihangbangArgs);
            fragmentList.add(paihangbangFragment);
            tabLayout.setVisibility(View.GONE);
        }else {
            // Other classes get three lists that differ only in type 0, 1 or 2, which the child
            // sends as the l parameter.
            Bundle latestArgs = new Bundle();
            latestArgs.putString("id",args.getString("id"));
            latestArgs.putInt("type", 0);
            latestArgs.putString("class", args.getString("class"));
            QukuDjChildFragment latestFragment = (QukuDjChildFragment) BaseFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_dj_child_fragment, latestArgs);
            fragmentList.add(latestFragment);
            Bundle relateArgs = new Bundle();
            relateArgs.putString("id", args.getString("id"));
            relateArgs.putInt("type", 1);
            relateArgs.putString("class", args.getString("class"));
            QukuDjChildFragment relateFragment = (QukuDjChildFragment) BaseFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_dj_child_fragment, relateArgs);
            fragmentList.add(relateFragment);
            Bundle hotArgs = new Bundle();
            hotArgs.putString("id", args.getString("id"));
            hotArgs.putInt("type", 2);
            hotArgs.putString("class", args.getString("class"));
            QukuDjChildFragment hotFragment = (QukuDjChildFragment) BaseFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_dj_child_fragment, hotArgs);
            fragmentList.add(hotFragment);
        }
        // The adapter gets all three titles even when only one fragment exists.
        QukuFragmentPagerAdapter qukuFragmentPagerAdapter=new QukuFragmentPagerAdapter(getChildFragmentManager(),fragmentList,menuList);
        viewPager.setAdapter(qukuFragmentPagerAdapter);

    }

    /**
     * The callback runs on an OkHttp thread, so it only decodes the image and posts the Bitmap to
     * messageHandler.
     */
    private void setHeaderConver(final String url) {
        Log.e("下载封面图片",url);
        HttpRequest.get(getContext(), url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("封面图片下载失败",e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.w("封面图片下载成功",url);
                // The stream is decoded before the response is closed; a body that is not an image
                // yields null.
                Bitmap bm = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                Message msg = new Message();
                msg.obj = bm;
                messageHandler.sendMessage(msg);
            }
        });
    }
}
