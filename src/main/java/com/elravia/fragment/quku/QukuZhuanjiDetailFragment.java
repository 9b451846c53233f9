/*
 * Shows one album's detail page: its name, its cover and a playable track list. onLoadPage reads
 * id, name and pic from the arguments and defers loadData, which fetches the track array and
 * reports it as NETWORK_SUCCESS, or as NETWORK_FAILD when the request, the body read or the JSON
 * parse fails. networkLoadSuccess fills the header and the grid and starts a second download of
 * the cover, whose bitmap goes through messageHandler to be blurred into the header background.
 * Tapping a track hands the whole track list to MainActivity as the play list and plays that
 * position.
 */
package com.elravia.fragment.quku;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.WuquAdapter;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.FastBlur;
import com.elravia.util.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class QukuZhuanjiDetailFragment extends QukuNormalFragment {

    private String zhuanjiId;
    private String zhuanjiName;
    private String zhuanjiPic;

    // Receives the downloaded cover bitmap and sets a blurred copy as the header background
    protected Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj may be null when BitmapFactory could not decode the download; any
                // exception raised here, including a null activity after detach, is caught and the
                // header keeps its background.
                Bitmap newBitmap = new FastBlur().blurBitmap(getContext(),(Bitmap)msg.obj,25,0.3f);


                BitmapDrawable drawable = new BitmapDrawable(newBitmap);

                LinearLayout headerLayout = (LinearLayout)getActivity().findViewById(R.id.zhuanji_detail_header);

                headerLayout.setBackgroundDrawable(drawable);
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onLoadPage() {
        Bundle bundle = this.getArguments();
        zhuanjiId = bundle.getString("id");
        zhuanjiName = bundle.getString("name");
        // The pic argument is a relative path; prefixing the image host gives the absolute URL
        // used for both the round cover and the blurred header.
        zhuanjiPic = "http://img.dancemusic.example/"+bundle.getString("pic");

        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                loadData();
            }

        }, 0);

    }

    private void loadData() {

        String url = "http://app.dancemusic.example/ajax.php?a=l_album&id="+zhuanjiId+"&datatype=json";

        HttpRequest.get(getActivity(), url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(BaseFragment.PageState.NETWORK_FAILD,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    String resStr = response.body().string();

                    response.close();

                    JSONArray jsonArray = null;

                    try {
                        jsonArray = new JSONArray(resStr);
                    } catch (JSONException e) {
                        // Here unparsable text counts as a failure, unlike in
                        // QukuZhuanjiChildFragment, so networkLoadSuccess only receives a real
                        // array from this path.
                        sendMessage(BaseFragment.PageState.NETWORK_FAILD,e);
                        return;
                    }
                    sendMessage(BaseFragment.PageState.NETWORK_SUCCESS,jsonArray);

                } catch (Exception e) {
                    sendMessage(BaseFragment.PageState.NETWORK_FAILD,e);
                }
            }
        });
    }

    @Override
    protected void networkLoadSuccess(Object obj) {
        ImageView btnBack = (ImageView)getActivity().findViewById(R.id.btn_back);

        // The back button is optional in the layout; the name, cover and list views below are
        // looked up without a null check and must exist.
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QukuZhuanjiDetailFragment.this.back();
                }
            });
        }

        this.setHeaderConver(zhuanjiPic);

        TextView infoText = (TextView)getActivity().findViewById(R.id.zhuanji_detail_name);

        infoText.setText(zhuanjiName);

        ImageView img = (ImageView)getActivity().findViewById(R.id.zhuanji_detail_conver);

        // Glide shows the banner drawable until the round, disk-cached cover loads; the header
        // blur uses its own download of the same URL.
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.banner)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(getContext()).load(zhuanjiPic).apply(options).into(img);

        final JSONArray jsonArray = (JSONArray)obj;
        final GridView gridView = (GridView)getActivity().findViewById(R.id.zhuanji_detail_list);

        // If an element fails to convert, the items read before it are still shown.
        final List list = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {

        }

        WuquAdapter adapter = new WuquAdapter(getActivity(),list,R.layout.common_wuqu_list_item);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long itemId) {
                MainActivity mainActivity = (MainActivity)QukuZhuanjiDetailFragment.this.getActivity();

                // The grid's list is passed as the play list, so the tapped index selects the same
                // track in it.
                mainActivity.setPlayList(list);

                mainActivity.play(index);

            }
        });
    }

    private void setHeaderConver (final String url)
    {
        Log.e("下载封面图片",url);

        HttpRequest.get(this.getContext(), url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("封面图片下载失败",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.w("封面图片下载成功", url);
                // Decoding must finish before the response is closed, since closing releases the
                // body stream.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());

                response.close();

                Message message = new Message();

                message.obj = bitmap;

                // Handing the bitmap to messageHandler moves the view update out of this callback
                // and onto the handler's thread.
                messageHandler.sendMessage(message);
            }
        });
    }
}
