/*
 * Binds category rows from JSON objects: a circular image loaded with Glide from "pic" and a label
 * from "name".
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

public class FenleiAdapter extends DefaultAdapter<JSONObject> {

    private Context context;

    public FenleiAdapter(Context context, List<JSONObject> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject map, Integer index) {

        // 分类图片(圆形裁剪)
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        try {
            // A missing "pic" throws before any load starts. The exception is printed, and the
            // view keeps its current image.
            String photoUrl = "http://img.music.example/" + map.getString("pic");
            // circleCropTransform crops the image to a circle. The banner placeholder shows while
            // loading, and both the original and the cropped result are cached on disk.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.banner)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(photoUrl).apply(options).into(photo);
        }catch (Exception e){
            System.out.println("出错了: " + e);
        }

        // 分类名称
        TextView name = (TextView) holder.getView(R.id.name);
        try {
            // A missing "name" leaves the previous text.
            name.setText(map.getString("name"));
        } catch (JSONException e) {

        }

    }

}
