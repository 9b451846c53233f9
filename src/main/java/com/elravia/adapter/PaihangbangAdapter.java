/*
 * Binds ranking entries, maps of strings, to rows. The "pic" value is appended to a fixed image
 * host and loaded by Glide as a circle-cropped picture, with a placeholder and full disk caching,
 * and "name" fills the label.
 */
package com.elravia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;

import java.util.List;
import java.util.Map;

public class PaihangbangAdapter extends DefaultAdapter<Map<String, String>> {
    private Context context;

    public PaihangbangAdapter(Context context, List<Map<String, String>> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final Map<String, String> data, Integer position) {

        ImageView ivPhoto = (ImageView) holder.getView(R.id.photo);
        try{
            // String concatenation turns a null "pic" into the text "null" instead of throwing, so
            // the request still goes out and the placeholder covers a failed load.
            String photoUrl = "http://img.dance-music.example/"+data.get("pic");
            RequestOptions options = RequestOptions.circleCropTransform().placeholder(R.drawable.banner)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(photoUrl).apply(options).into(ivPhoto);
        }catch (Exception e){
            System.out.println("出错了: "+e);
        }
        TextView tvName = (TextView)holder.getView(R.id.name);
        tvName.setText(data.get("name"));
    }
}
