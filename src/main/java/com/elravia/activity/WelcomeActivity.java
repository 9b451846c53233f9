/*
 * Shows a portrait, full-screen intro pager with a row of grey dots and a highlight that slides to
 * the current page's dot. Page views are inflated from one layout, and each gets the mipmap named
 * q1, q2 and so on. After the adapter is set, the dots are added and the listeners that move the
 * highlight are attached. On the last page an enter button appears; tapping it records the
 * "launched" flag, starts SplashAdActivity and closes this screen.
 */
package com.elravia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elravia.R;
import com.elravia.adapter.WelcomeViewPagerAdatper;
import com.elravia.util.CPResourceUtil;
import com.elravia.util.SharedPreferencesHelper;
import com.elravia.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {


    private ViewPager mIn_vp;
    private LinearLayout mIn_ll;
    private ImageView mLight_dots;
    private Button mBtn_next;
    private List<View> mViewList;
    /**
     * Pixel gap between the left edges of the first two dots, measured after layout. The highlight
     * moves by this much per page.
     */
    private int mDistance;
    private ImageView dot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        StatusBarUtils.setTranslucentStatus(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);


        initView();
        // Only the list's size matters: four entries give four pages, and onPageSelected treats
        // index 3 as the last page.
        ArrayList list = new ArrayList();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        initData(list);
        mIn_vp.setAdapter(new WelcomeViewPagerAdatper(mViewList));
        // Dots are added once mViewList exists because their count comes from it. moveDots then
        // reads dots 0 and 1, so at least two pages are needed.
        addDots(mViewList.size());
        moveDots();

    }

    private void moveDots() {
        mLight_dots.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measured in the layout callback because getLeft is 0 before layout. With the 40
                // px margin, the gap is one dot width plus 40.
                mDistance = mIn_ll.getChildAt(1).getLeft() - mIn_ll.getChildAt(0).getLeft();

                //ViewTreeObserver 是个一次性的，获取到距离之后，就可以移除此监听器
                mLight_dots.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

        mIn_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The highlight's left margin is the gap times the page index: with a 60 px gap,
                // page 2 puts it 120 px from the row's start.
                float offset = mDistance * position;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLight_dots.getLayoutParams();
                params.leftMargin = (int) offset;
                mLight_dots.setLayoutParams(params);

                // 最后一页显示进入按钮
                if (position == 3) {
                    mBtn_next.setVisibility(View.VISIBLE);
                }

                // Hides the button again when the user swipes back from the last page.
                if (position != 3 && mBtn_next.getVisibility() == View.VISIBLE) {
                    mBtn_next.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void addDots(Integer size) {
        for (int n=0; n<size; n++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 40 px right margin between dots and none after the last, so the row has no
            // trailing space.
            params.setMargins(0, 0, n==size-1 ? 0 : 40, 0);

            ImageView dotView = new ImageView(this);
            dotView.setImageResource(R.drawable.gray_dot);
            dotView.setLayoutParams(params);

            mIn_ll.addView(dotView);
        }
    }

    private void initData(ArrayList list) {
        mViewList = new ArrayList<View>();
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (Integer i = 0; i < list.size(); i++) {
            //inflate view
            View view = inflater.inflate(R.layout.welcome_pager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            // Looks up the image by name: i starts at 0, so the first page gets q1 and the fourth
            // gets q4.
            Drawable drawable = getResources().getDrawable(CPResourceUtil.getMipmapId(this, "q"+(i+1)));
            imageView.setImageDrawable(drawable);

            //添加到view 列表中
            mViewList.add(view);
        }
    }

    private void initView() {
        mIn_vp = (ViewPager) findViewById(R.id.in_viewpager);
        mIn_ll = (LinearLayout) findViewById(R.id.in_ll);
        mLight_dots = (ImageView) findViewById(R.id.iv_light_dots);
        mBtn_next = (Button) findViewById(R.id.bt_next);

        if (mBtn_next != null) {
            mBtn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the "launched" flag, then opens SplashAdActivity with "first" set to
                    // true. finish() keeps back navigation from returning here.
                    SharedPreferencesHelper spHelper = new SharedPreferencesHelper(WelcomeActivity.this, "");
                    spHelper.put("launched", true);

                    startActivity(new Intent(WelcomeActivity.this, SplashAdActivity.class).putExtra("first", true));
                    finish();// 关闭欢迎界面
                }
            });
        }
    }

    /**
     * Resolves a mipmap id by name in this app's package. getIdentifier returns 0 when no such
     * resource exists.
     */
    public int getDrawableId(String name) {
        return getResources().getIdentifier(name, "mipmap", getPackageName());
    }
}
