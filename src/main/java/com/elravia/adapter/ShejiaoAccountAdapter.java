/*
 * Binds social-account entries, maps with "account_icon", "account_name" and a boolean "status",
 * to rows. Glide loads the icon with full disk caching, and the status line's text and colour
 * follow the boolean. The divider is hidden on the last row only.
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

public class ShejiaoAccountAdapter extends DefaultAdapter<Map<String, Object>> {
    private Context context;
    List<Map<String, Object>> list;

    public ShejiaoAccountAdapter(Context context, List<Map<String, Object>> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final Map<String, Object> data, Integer position) {

        ImageView ivIcon = (ImageView)holder.getView(R.id.account_icon);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(data.get("account_icon")).apply(options).into(ivIcon);

        TextView tvName = (TextView)holder.getView(R.id.account_name);
        tvName.setText(data.get("account_name").toString());

        TextView tvStatus = (TextView)holder.getView(R.id.account_status);

        // The cast unboxes the value: a missing "status" gives a NullPointerException, and a
        // non-Boolean gives a ClassCastException. When true, the row reads as bound in green with
        // a hint to tap to unbind; when false, it reads as unbound in white.
        if((boolean)data.get("status")){

            tvStatus.setText("已绑定,点击解除绑定");
            // Resources.getColor(int) is the older single-argument form, without a theme.
            tvStatus.setTextColor(context.getResources().getColor(R.color.gallery_green));
        }else{
            tvStatus.setText("未绑定,点击开始绑定");
            tvStatus.setTextColor(context.getResources().getColor(R.color.gallery_white));
        }

        // With four accounts, only index 3 hides its divider. Both branches run so that reused
        // rows reset.
        if(list.indexOf(data)==list.size()-1){
            View line = holder.getView(R.id.line);
            line.setVisibility(View.GONE);
        }else{
            View line = holder.getView(R.id.line);
            line.setVisibility(View.VISIBLE);
        }
    }
}
