/*
 * Binds each keyword string to a row and gives the row's clear button a handler that deletes that
 * keyword and redraws the list. The list field holds the same List object passed to the
 * constructor, so a removal here also changes the caller's list.
 */
package com.elravia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.R;

import java.util.List;

public class HotSearchAdapter extends DefaultAdapter<String> {
    private Context context;
    private List<String> list;

    public HotSearchAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final String data, Integer position) {
        TextView view = (TextView) holder.getView(R.id.name);
        view.setText(data);

        // The clear button is found by place, as the third child of the name label's parent
        // LinearLayout. If that parent has fewer children, getChildAt returns null and no listener
        // is set.
        ImageButton btnClear = (ImageButton) ((LinearLayout) view.getParent()).getChildAt(2);
        if (btnClear != null) {
            btnClear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // List.remove(Object) removes only the first entry equal to data, so with
                    // duplicate keywords the first match goes, not necessarily this row.
                    list.remove(data);//移除选中行
                    HotSearchAdapter.this.notifyDataSetChanged();//重新绑定数据重新布局
                }
            });
        }
    }
}
