/*
 * Binds payment options, maps holding "payment_icon" and "payment_name", to rows. Each row gets an
 * icon loaded by Glide with disk caching turned off and a name label, and the divider is hidden
 * only on the last row.
 */
package com.elravia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;

import java.util.List;
import java.util.Map;

public class RadioButtonAdapter extends DefaultAdapter<Map<String, Object>> {
    private Context context;
    List<Map<String, Object>> list;

    public RadioButtonAdapter(Context context, List<Map<String, Object>> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final Map<String, Object> data, Integer position) {

        ImageView ivIcon = (ImageView)holder.getView(R.id.payment_icon);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        // The raw map value is handed to Glide as the load model, with no cast or check.
        Glide.with(context).load(data.get("payment_icon")).apply(options).into(ivIcon);

        TextView tvName = (TextView)holder.getView(R.id.payment_name);
        // toString() throws NullPointerException when the map has no "payment_name".
        tvName.setText(data.get("payment_name").toString());

        // The last row is found by list place: with three options, only the one at index 2 hides
        // its line. Both branches set visibility, because a reused row view may still hold the
        // state of an earlier item.
        if(list.indexOf(data)==list.size()-1){
            View line = holder.getView(R.id.line);
            line.setVisibility(View.GONE);
        }else{
            View line = holder.getView(R.id.line);
            line.setVisibility(View.VISIBLE);
        }
    }
}
