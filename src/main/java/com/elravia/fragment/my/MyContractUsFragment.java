/*
 * A static contact page on BaseFragment: once its layout is inflated, the close button goes back
 * to the previous page, and no data is loaded.
 */
package com.elravia.fragment.my;

import android.view.View;
import android.widget.ImageButton;

import com.elravia.R;
import com.elravia.fragment.BaseFragment;

/**
 * 联系我们
 */
public class MyContractUsFragment extends BaseFragment {

    @Override
    public void onCreatedView(View view) {
        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
