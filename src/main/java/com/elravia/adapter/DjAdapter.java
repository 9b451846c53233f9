/*
 * Binds DJ rows from JSON objects: a cover loaded with Glide from "pic" and a title from "name".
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

import org.json.JSONException;
import org.json.JSONObject;

public class DjAdapter extends DefaultAdapter<JSONObject> {

    /**
     * Kept here because the parent's context field is private.
     */
    private Context context;

    public DjAdapter(Context context, List<JSONObject> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject map, Integer index) {

        // 封面
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        try {
            // Any failure, including a missing "pic", is printed and skips the load. The banner
            // placeholder shows during a load, and results are cached on disk.
            String photoUrl = "http://img.music.example/" + map.getString("pic");
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(photoUrl).apply(options).into(photo);
        }catch (Exception e){
            System.out.println("出错了: " + e);
        }

        // 名称
        TextView name = (TextView) holder.getView(R.id.name);
        try {
            // A missing "name" leaves whatever text the view already had.
            name.setText(map.getString("name"));
        } catch (JSONException e) {

        }


    }

}
