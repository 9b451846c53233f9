/*
 * Loads the rows of a local SQLite `tracks` table, newest `addtime` first, turns each row into a
 * `JSONObject`, and shows them in a grid whose taps hand the whole list to `MainActivity` and play
 * the tapped index. `onLoadPage` calls `loadData`, which shows the loading state, rebuilds
 * `trackList` 200 ms later and then sends a message to `messageHandler`. That handler calls
 * `networkLoadSuccess`, which picks the content or no-data state from the list size. EventBus
 * events either rerun that load or refresh the list in place without changing state.
 * `removeLocalMusic` deletes one row and then its file.
 */
package com.elravia.fragment.my;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.LocalMusicAdapter;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.DatabaseHelper;
import com.elravia.util.DatabaseManager;
import com.elravia.util.SizeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyILocalMusicFragment extends BaseFragment implements View.OnClickListener {
    protected LinearLayout pageLayout, errorLayout;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;
    protected GridView gridView;

    /**
     * Backs the grid adapter and is passed to `MainActivity` on a tap; it is only cleared and
     * refilled, never reassigned, so the instance given to the adapter at creation is the one that
     * gets updated.
     */
    protected List<JSONObject> trackList = new ArrayList<>();

    /**
     * The message's `what` and payload are ignored, so any message ends the load. The no-argument
     * `Handler` binds to the looper of the thread that constructs the fragment.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            networkLoadSuccess(null);
        }
    };

    @Override
    public void onCreatedView(final View view) {
        LinearLayout layout = (LinearLayout) view;
        // Views are found by child position rather than id: child 1 of the root is the status area
        // and child 2 is the page, so reordering the layout breaks these casts.
        errorLayout = (LinearLayout) layout.getChildAt(1);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);
        pageLayout = (LinearLayout) layout.getChildAt(2);
        gridView = (GridView) pageLayout.getChildAt(0);

        // The adapter receives this fragment as well as the shared `trackList`.
        LocalMusicAdapter adapter = new LocalMusicAdapter(getActivity(), this, trackList, R.layout.common_local_music_list_item);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The grid position equals the index in `trackList`, because the adapter is built
                // on this same list, so `play(index)` starts the tapped track.
                MainActivity mainActivity = (MainActivity) MyILocalMusicFragment.this.getActivity();
                mainActivity.setPlayList(trackList);
                mainActivity.play(index);
            }
        });

        ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(this);
    }

    @Override
    protected void onLoadPage() {
        loadData();
    }

    private void loadData() {
        // The loading state is set first, and the query is then posted 200 ms later on this
        // thread's looper, so the query runs after this method returns.
        switchStatus(1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> list = getLocalMusicList();

                // Refilling in place keeps the adapter's list reference; replacing the list would
                // leave the grid on stale data.
                trackList.clear();
                for (int i = 0; i < list.size(); i++) {
                    trackList.add(list.get(i));
                }
                // The value 1 has no meaning, because `messageHandler` ignores it.
                messageHandler.sendEmptyMessage(1);
            }
        }, 200);
    }

    // 1: loading, 2: load error, 3: show content, 4: no data
    protected void switchStatus(Integer status) {

        // `status` is unboxed for each `==`, so a null argument throws `NullPointerException`, and
        // values outside 1–4 change nothing.
        if (status == 1) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("正在努力加载中...");
            pageLayout.setVisibility(View.GONE);
        }
        else if (status == 2) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity()).load(R.drawable.load_error).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            // The text is set while hidden, so only the error image shows in this state.
            statusText.setText("网络不给力, 加载失败!");
            pageLayout.setVisibility(View.GONE);
        }
        else if (status == 3) {
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        }
        else if (status == 4) {
            // The no-data state shows the image only; the spinner and text are hidden.
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity()).load(R.drawable.load_nodata).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
            pageLayout.setVisibility(View.GONE);
        }
    }

    protected void networkLoadSuccess(Object resultObject) {
        // An empty result, including one caused by a swallowed query error, shows the no-data
        // state instead of the grid.
        if (trackList.size() != 0) {
            switchStatus(3);
            ((LocalMusicAdapter)gridView.getAdapter()).notifyDataSetChanged();
        }
        else {
            switchStatus(4);
        }
    }

    protected void networkLoadFaild(Exception e) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            back();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventProcess(MessageEvent messageEvent) {
        // The page-update event reruns the delayed load with its loading state; the list-update
        // event re-queries synchronously and only notifies the adapter, so the visible state is
        // not switched even if the list becomes empty.
        if (messageEvent.getType().equals("i_local_music_page_update")) {
            onLoadPage();
        }
        else if (messageEvent.getType().equals("i_local_music_page_list_update")) {
            List<JSONObject> list = getLocalMusicList();
            trackList.clear();
            for (int i = 0; i < list.size(); i++) {
                trackList.add(list.get(i));
            }
            ((LocalMusicAdapter)gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    private List<JSONObject> getLocalMusicList() {
        List<JSONObject> list = new ArrayList<>();
        try {
            // The outer catch swallows any failure while opening the database, querying or reading
            // a column, so the caller gets however many rows were built so far, possibly none.
            Cursor cursor = DatabaseManager.getInstance(new DatabaseHelper(getActivity())).getReadableDatabase().
                    rawQuery("SELECT * FROM tracks ORDER BY addtime DESC", null);
            // `addtime` is read as epoch milliseconds and formatted in the device time zone: a
            // value of 0 on a UTC device becomes `1970-01-01 00:00`.
            SimpleDateFormat dateFormat = new SimpleDateFormat("y-MM-dd HH:mm");
            if (cursor.moveToFirst()) {
                // Each position from 0 to `getCount() - 1` is visited once with `moveToPosition`;
                // the earlier `moveToFirst` only guards against an empty cursor.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int sid = cursor.getInt(cursor.getColumnIndex("id"));
                    String sname = cursor.getString(cursor.getColumnIndex("name"));
                    String suid = cursor.getString(cursor.getColumnIndex("uid"));
                    String splayurl = cursor.getString(cursor.getColumnIndex("playurl"));
                    String sconver = cursor.getString(cursor.getColumnIndex("conver"));
                    String sfilepath = cursor.getString(cursor.getColumnIndex("filepath"));
                    String saddtime = dateFormat.format(cursor.getLong(cursor.getColumnIndex("addtime")));
                    String sfilesize = SizeUtil.getDataSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", sid);
                        jsonObject.put("name", sname);
                        jsonObject.put("uid", suid);
                        // The `filepath` column is stored under the key `local_path`, the key
                        // `removeLocalMusic` reads back when deleting the file.
                        jsonObject.put("local_path", sfilepath);
                        jsonObject.put("playurl", splayurl);
                        jsonObject.put("conver", sconver);
                        jsonObject.put("filesize", sfilesize);
                        jsonObject.put("addtime", saddtime);
                        jsonObject.put("local", true);
                        list.add(jsonObject);
                    }
                    catch (Exception ignore) {

                    }
                }
            }
            cursor.close();
        }
        catch (Exception ignore) {

        }
        return list;
    }

    /**
     * Returns false if `id` or `local_path` is missing, or if no row matched. Once a row is
     * deleted, it returns true when the file is deleted or is not an existing regular file, and
     * false only when `File.delete` fails, leaving the row already removed.
     */
    public boolean removeLocalMusic(JSONObject localMusic) {
        Log.i("删除本地文件", localMusic.toString());

        SQLiteDatabase database = DatabaseManager.getInstance(new DatabaseHelper(getActivity())).getReadableDatabase();
        String id, local_path;
        try {
            // `id` was stored as an int; `getString` coerces it to its decimal text for the `id=?`
            // argument.
            id = localMusic.getString("id");
            local_path = localMusic.getString("local_path");
        } catch (Exception e) {
            Log.i("发生错误了", e.toString());
            return false;
        }
        // The row is removed before the file is touched.
        int rows = database.delete("tracks", "id=?", new String[]{id});
        DatabaseManager.getInstance(new DatabaseHelper(getActivity())).closeDatabase();

        if (rows != 0) {
            File file = new File(local_path);
            // These checks only log; the decision is made by the combined test below.
            if (file.exists()) {
                Log.i("删除本地文件", "文件存在" + local_path);
            }
            else {
                Log.i("删除本地文件", "文件不存在" + local_path);
            }

            if (file.isFile()) {
                Log.i("删除本地文件", "文件有效");
            }
            else {
                Log.i("删除本地文件", "文件无效");
            }

            if (file.exists() && file.isFile()) {
                if (file.delete()) {
                    Log.i("删除本地文件", "删除成功" + local_path);
                    return true;
                }
                else {
                    Log.i("删除本地文件", "删除失败" + local_path);
                    return false;
                }
            }
            else {
                return true;
            }
        }
        else {
            return false;
        }
    }
}
