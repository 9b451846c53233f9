/*
 * Binds album rows from JSON objects: the cover image is loaded with Glide from a URL built from
 * "pic", and the title comes from "name".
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

public class AlbumAdapter extends DefaultAdapter<JSONObject> {

    /**
     * Kept here because DefaultAdapter's context field is private, and Glide needs a context.
     */
    private Context context;

    public AlbumAdapter(Context context, List<JSONObject> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject map, Integer index) {

        // 专辑封面
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        try {
            // Prefixes the image host to the relative "pic" path. A missing "pic" throws, the
            // exception is printed below, and no load starts.
            String photoUrl = "http://img.music.example/" + map.getString("pic");
            // Shows the banner drawable while loading and caches both the original and the resized
            // image on disk.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.banner)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(photoUrl).apply(options).into(photo);
        }catch (Exception e){
            System.out.println("出错了: " + e);
        }

        // 专辑名称
        TextView name = (TextView) holder.getView(R.id.name);
        // A missing "name" leaves the title empty.
        try {
            name.setText(map.getString("name"));
        } catch (JSONException e) {
            name.setText("");
        }

    }

}
