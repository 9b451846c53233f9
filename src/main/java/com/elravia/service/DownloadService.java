/*
 * Keeps a queue of music downloads as JSON entries, runs them with okdownload and reports changes
 * to pages through EventBus messages. Bound clients change entry states through addTask,
 * pauseTask, resumeTask, removeTask, startAll and pauseAll. A polling thread started in onCreate
 * turns each wait_for_download entry into a DownloadTask, but only while fewer than two are
 * running. Each DownloadTask carries its entry as its tag, so the progress and end callbacks can
 * find the entry again by id. The SQLite table tasks holds queued entries for restoreTaskList, and
 * a finished download is moved into tracks.
 */
package com.elravia.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elravia.MessageEvent;
import com.elravia.util.DatabaseHelper;
import com.elravia.util.DatabaseManager;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DownloadService extends Service {

    protected final String TAG = "DownloadService";
    /**
     * Written here but never read here; it becomes true whenever a pause or removal leaves no
     * download running, and false when entries are queued or resumed.
     */
    public boolean paused = true;
    /**
     * One JSON entry per queued download, in queue order, matched by its "id". Vector makes each
     * single call synchronized, but a size() followed by get() is still not atomic, hence the try
     * blocks around index access.
     */
    private List<JSONObject> taskList = new Vector<JSONObject>();
    /**
     * Holds the okdownload tasks started and not yet dropped; its size, compared with
     * allowMaxDownload, decides whether the polling thread may start another.
     */
    private List<DownloadTask> runningTaskList = new Vector<DownloadTask>();
    private Thread taskThread;
    /**
     * Set by onDestroy to end the polling loop after its current pass.
     */
    private boolean stopTaskThread = false;
    /**
     * Upper bound on concurrent downloads. With 2 running, a third waiting entry stays queued
     * until a pause, removal, error or completion drops one from runningTaskList.
     */
    private Integer allowMaxDownload = 2;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one of them returns this same service instance.
        return new DownloadServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the thread starts, so the first pass already sees the saved entries; they
        // come back as pause, so none starts on its own.
        restoreTaskList();

        taskThread = new Thread(new Runnable() {
            public void run() {
                while (!stopTaskThread) {
                    // Checked again inside the loop, because one pass can start several entries.
                    // With two slots free and three waiting entries, only the first two by
                    // position start.
                    if (runningTaskList.size() < allowMaxDownload) {
                        for (int i = 0; i < taskList.size(); i++) {
                            JSONObject task;
                            String state = null;

                            // Another thread may remove entries after size() was read; the failed
                            // get then just skips that index for this pass.
                            try {
                                //从队列里拿出一个任务
                                task = taskList.get(i);
                            } catch (Exception e) {
                                continue;
                            }

                            if (task == null) continue;

                            try {
                                state = task.getString("state");
                            } catch (Exception e) {
                            }

                            if (state != null && runningTaskList.size() < allowMaxDownload) {
                                if (state.equals("wait_for_download")) {
                                    try {
                                        // Marked running before the download starts, so the next
                                        // pass does not start the same entry a second time.
                                        task.put("state", "running");
                                    } catch (Exception e) {
                                    }

                                    DownloadTask downloadTask = downloadFile(task);
                                    runningTaskList.add(downloadTask);
                                }
                            }
                        }
                    }

                    try {
                        // Only a 1 ms pause between passes, so the queue is rescanned almost
                        // continuously.
                        Thread.sleep(1);
                    } catch (Exception e) {
                    }
                }
            }
        });

        taskThread.start();
    }

    /**
     * Stops the polling thread first so it cannot start new downloads, waits a second, then
     * cancels and drops each running download. Each cancel reaches taskEnd as CANCELED, which
     * changes no entry.
     */
    public void onDestroy(){
        try {
            this.stopTaskThread = true;
            // Interrupting ends the current sleep early so the loop can see the stop flag.
            taskThread.interrupt();

            try {
                Thread.sleep(1000);
            }catch (Exception e){}

            while(runningTaskList.size() != 0){
                DownloadTask task = runningTaskList.get(0);
                runningTaskList.get(0).cancel();
                runningTaskList.remove(task);
            }
        } catch (Exception e){
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Builds a DownloadTask that saves the entry's "url" as <name>.mp3 in the cache directory and
     * enqueues it at once. For example, name "song" gives song.mp3 in Download/djye when external
     * storage is mounted. The returned task is what the polling thread adds to runningTaskList.
     */
    private DownloadTask downloadFile(JSONObject task) {
        //构建下载任务
        File file = DownloadService.getIndividualCacheDirectory(this);
        Log.i(TAG, "下载路径: " + file.getAbsolutePath());

        String url = null;
        String filename = null;

        try {
            url = task.getString("url");
            // A missing "url" leaves both values null; a missing "name" leaves only filename null.
            filename = task.getString("name") + ".mp3";
        } catch (Exception e){

        }

        DownloadTask downloadTask = new DownloadTask.Builder(url, file)
                .setFilename(filename)
                .setMinIntervalMillisCallbackProcess(10) //每隔10ms刷新进度
                .setPassIfAlreadyCompleted(false) //文件存在是否覆盖
                .build();

        // The entry rides along as the tag, and the callbacks below rely on it; progress later
        // replaces it with the list's current entry for the same id.
        downloadTask.setTag(task);

        //开始下载
        downloadTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {}

            @Override
            public void retry(@NonNull final DownloadTask task, @NonNull final ResumeFailedCause cause) {}

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {}

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // An entry no longer in the list gives index -1. get(-1) then throws, entry
                // stays null, and no update is posted.
                Integer index = getTaskPosition((JSONObject)task.getTag());
                JSONObject entry = null;

                try {
                    //在数组里找到这个任务
                    entry = taskList.get(index);
                } catch (Exception e){ }

                if(entry == null) return;

                try {
                    //更新序号
                    entry.put("position", index);
                    //新增进度内容
                    entry.put("current",currentOffset);
                    // The "total" written here is what addFile later stores as filesize, so a
                    // download that ends before any progress callback has no total.
                    entry.put("total", totalLength);
                } catch (Exception e){ }

                //task的tag里绑定新更新的参数
                task.setTag(entry);

                // The item update goes to the player page with position, current and total; for
                // example, current 512000 of total 2048000 means a quarter is done.
                MessageEvent event = new MessageEvent();
                event.setPageName("activity.PlayerActivity");
                event.setType("i_download_task_page_update_item"); //更新进度列表
                event.setData(entry);
                EventBus.getDefault().post(event);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                //结束
                Log.i(TAG, "结束原因: " + cause.name());

                // The cause is compared by enum name. COMPLETED is handled first; CANCELED comes from
                // pauseTask, removeTask and pauseAll, which drop the download themselves. Any other
                // cause (ERROR, a busy file or task, a failed pre-allocation) is handled as an error.
                if(cause.name().equals("COMPLETED")){
                    //下载完成, 添加到文件列表
                    JSONObject entry = (JSONObject)task.getTag();
                    //下载完成, 删除任务
                    try {
                        // With delete set to false, removeTask keeps the finished file and skips
                        // the .mp3 cleanup, but it still drops the tasks row and the queue entry.
                        entry.put("delete", false);
                    } catch (Exception e){}
                    // Dropped here, not cancelled in removeTask: okdownload matches a cancel by task id, and a
                    // finished task's id is handed on to the next download.
                    runningTaskList.remove(task);
                    removeTask(entry);

                    MessageEvent event = new MessageEvent();
                    event.setType("i_download_task_page_update_list");
                    EventBus.getDefault().post(event);

                    try {
                        // This must be set before addFile, which reads "filepath" for the tracks
                        // row.
                        entry.put("filepath", task.getFile().getPath());
                    } catch (Exception e){}

                    addFile( entry);

                    //更新文件列表
                    event = new MessageEvent();
                    event.setType("i_local_music_page_list_update");
                    EventBus.getDefault().post(event);

                    //通知播放页面, 下载完毕, 可以直接播放
                    event = new MessageEvent();
                    event.setPageName("activity.PlayerActivity");
                    event.setType("update_download_complate");
                    event.setData(entry);
                    EventBus.getDefault().post(event);
                }

                // Any cause other than COMPLETED or CANCELED marks the entry as error and leaves
                // it in the queue, so addTask or resumeTask can restart it later.
                if(!cause.name().equals("COMPLETED") && !cause.name().equals("CANCELED")){
                    JSONObject entry = (JSONObject)task.getTag();
                    // errorTask runs first. It cancels the task, which is still listed, and drops
                    // it, so its slot frees up for the polling thread.
                    errorTask(entry);

                    Integer index = getTaskPosition(entry);

                    // Unlike in progress, entry starts as the tag here. If the id is no longer
                    // listed, get(-1) fails and the tag itself is posted with position -1; the
                    // return below fires only for a null tag.
                    try {
                        //在数组里找到这个任务
                        entry = taskList.get(index);
                    } catch (Exception e){ }

                    if(entry == null) return;

                    try {
                        //更新序号
                        entry.put("position", index);
                    } catch (Exception e){ }

                    MessageEvent event = new MessageEvent();
                    event.setPageName("activity.PlayerActivity");
                    event.setType("i_download_task_page_update_item"); //下载出现异常或停止
                    event.setData(entry);
                    EventBus.getDefault().post(event);
                }
            }
        });

        return downloadTask;
    }

    /**
     * Checks tracks and tasks first through checkExists. Status 1 (already downloaded) stops here,
     * while 0 (new tasks row) and 2 (row already there) both go on to the in-memory check. An
     * entry already listed by id is only updated: running posts already_running; error or pause
     * becomes wait_for_download with a restart event; wait_for_download changes nothing. Only an
     * unlisted entry is appended, which marks the queue as active.
     */
    public void addTask(JSONObject object){
        Integer status = checkExists(object);

        if(status == 1) return; //已经下载完成

        Integer index = getTaskPosition(object);

        if(index != -1){

            JSONObject entry = taskList.get(index);
            String state = null;

            try {
                state = entry.getString("state");
            } catch (Exception e){
            }

            if(state.equals("running")){
                MessageEvent event = new MessageEvent();
                event.setPageName("activity.PlayerActivity");
                event.setType("i_download_task_page_already_running");
                event.setData(object);
                EventBus.getDefault().post(event);
            }
            else if(state.equals("error") || state.equals("pause")){
                //重新开始任务
                try {
                    // Set back to wait_for_download so the polling thread starts it on a later
                    // pass, subject to the two-download limit.
                    entry.put("state", "wait_for_download");
                } catch (Exception e) {
                }

                MessageEvent event = new MessageEvent();
                event.setPageName("activity.PlayerActivity");
                event.setType("i_download_task_page_restart");
                event.setData(object);
                EventBus.getDefault().post(event);
            }
            return;
        } else {
            MessageEvent event = new MessageEvent();
            event.setPageName("activity.PlayerActivity");
            event.setType("i_download_task_page_start");
            event.setData(object);
            EventBus.getDefault().post(event);
        }

        //添加到最后, 等待下载
        taskList.add(object);

        // The list update follows the append so the page reloads with the new entry at the end.
        MessageEvent event = new MessageEvent();
        event.setType("i_download_task_page_update_list"); //更新进度列表
        EventBus.getDefault().post(event);

        //继续下载
        paused = false;

        //更新图标
        event = new MessageEvent();
        event.setType("i_download_task_page_update_download_control");
        EventBus.getDefault().post(event);
    }

    /**
     * Cancels the matching running download and deletes its "tasks" row. Its file is deleted too
     * unless "delete" is false. Then the entry is dropped from the list.
     */
    public void removeTask(JSONObject task){
        //取消正在下载的任务
        Log.i(TAG, "删除任务: " + task.toString());

        // Matches by the "id" string. A tag or argument without "id" throws inside the try, is
        // logged, and that running task is skipped.
        for(int i=0;i<runningTaskList.size();i++){
            DownloadTask existsTask = runningTaskList.get(i);
            JSONObject json = (JSONObject)existsTask.getTag();

            try {
                String id = json.getString("id");
                String targetId = task.getString("id");
                boolean delete = true;

                try {
                    // Defaults to true when "delete" is absent or unreadable as a boolean, so
                    // callers must set it to false to keep the file.
                    delete = task.getBoolean("delete");
                } catch (Exception e){

                }

                if(id.equals(targetId)){
                    //取消任务
                    existsTask.cancel();
                    runningTaskList.remove(i);

                    //从硬盘上删除文件
                    if(delete) {
                        String path = existsTask.getFile().getPath();
                        File file = new File(path);

                        if (file.exists() && file.isFile()) {
                            if (file.delete()) {
                                Log.i(TAG, path + " 删除成功");
                            } else {
                                Log.i(TAG, path + " 删除失败");
                            }
                        } else {
                            Log.i(TAG, path + " 文件不存在, 或者不是文件");
                        }
                    }
                }
            } catch (Exception e){
                Log.i(TAG, e.getLocalizedMessage());
            }
        }

        //暂停或出错的任务不在下载中, 也从硬盘上删除它已下载的部分
        try {
            // Handles entries that are not downloading. optBoolean treats a missing key as true,
            // matching the default in the loop above, so only an explicit false keeps the .mp3 in
            // the cache directory.
            if(task.optBoolean("delete", true)) new File(getIndividualCacheDirectory(this), task.getString("name") + ".mp3").delete();
        } catch (Exception e){}

        //从队列里删除
        removeTaskFromDatabase(task);

        //从列表里删除掉该任务
        Integer position = getTaskPosition(task);

        //删除任务
        if(position != -1) {
            // The entry is looked up again by id, so the object removed is the listed one even
            // when the argument is a separate copy.
            try {
                JSONObject entry = taskList.get(position);
                taskList.remove(entry);
            } catch (Exception e){
            }
        }

        //更新图标
        if(runningTaskList.size() == 0){
            // With nothing left running, the queue counts as paused, even if waiting entries
            // remain for the polling thread to start.
            paused = true;

            MessageEvent event = new MessageEvent();
            event.setType("i_download_task_page_update_download_control");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Cancels the running download with the same id and marks its entry pause. The polling thread
     * starts only wait_for_download entries, so this one waits for resumeTask, addTask or
     * startAll. The cancel reaches taskEnd as CANCELED, which leaves the entry alone.
     */
    public void pauseTask(JSONObject task){
        for(int i=0;i<runningTaskList.size();i++){
            DownloadTask existsTask = runningTaskList.get(i);
            JSONObject json = (JSONObject)existsTask.getTag();

            try {
                String id = json.getString("id");
                String targetId = task.getString("id");

                if(id.equals(targetId)){
                    //取消任务
                    existsTask.cancel();
                    runningTaskList.remove(i);
                }
            } catch (Exception e){
                Log.i(TAG, e.getLocalizedMessage());
            }
        }

        //从列表里找到该任务
        Integer position = getTaskPosition(task);

        if(position != -1) {
            JSONObject entry = taskList.get(position);
            if(entry != null){
                try {
                    entry.put("state", "pause");
                } catch (Exception e){
                }
            }
        }

        //更新图标
        if(runningTaskList.size() == 0){
            paused = true;

            MessageEvent event = new MessageEvent();
            event.setType("i_download_task_page_update_download_control");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Does the same cancel-and-mark as pauseTask but with state error and no control event;
     * taskEnd calls it for failed downloads.
     */
    private void errorTask(JSONObject task){
        for(int i=0;i<runningTaskList.size();i++){
            DownloadTask existsTask = runningTaskList.get(i);
            JSONObject json = (JSONObject)existsTask.getTag();

            try {
                String id = json.getString("id");
                String targetId = task.getString("id");

                if(id.equals(targetId)){
                    //取消任务
                    existsTask.cancel();
                    runningTaskList.remove(i);
                }
            } catch (Exception e){
                Log.i(TAG, e.getLocalizedMessage());
            }
        }

        //从列表里找到该任务
        Integer position = getTaskPosition(task);

        if(position != -1) {
            JSONObject entry = taskList.get(position);
            if(entry != null){
                try {
                    entry.put("state", "error");
                } catch (Exception e){
                }
            }
        }
    }

    /**
     * Only sets the entry back to wait_for_download and leaves the start to the polling thread. An
     * id that is not listed does nothing, not even the control event.
     */
    public void resumeTask(JSONObject task){
        //从列表里找到该任务
        Integer position = getTaskPosition(task);

        if(position != -1) {
            JSONObject entry = taskList.get(position);
            if(entry != null){
                try {
                    entry.put("state", "wait_for_download");
                    paused = false;

                    MessageEvent event = new MessageEvent();
                    event.setType("i_download_task_page_update_download_control");
                    EventBus.getDefault().post(event);
                } catch (Exception e){
                }
            }
        }
    }

    /**
     * Returns a new list, so callers can iterate while the service adds or removes entries. The
     * JSON entries are the same objects, so later state and progress writes show through.
     */
    public List<JSONObject> getList(){
        List<JSONObject> list = new ArrayList<JSONObject>();

        for(int i=0;i<taskList.size();i++){
            list.add(taskList.get(i));
        }

        return list;
    }

    /**
     * Linear search by the "id" value read as a string, so a numeric id 7 and a string "7" match.
     * Entries without an id are skipped, and -1 means not found.
     */
    private int getTaskPosition(JSONObject object){
        for(int i=0;i<taskList.size();i++){
            JSONObject entry = taskList.get(i);
            try {
                String id = entry.getString("id");
                String targetId = object.getString("id");

                if(id.equals(targetId)){
                    return i;
                }
            } catch (Exception e){}
        }

        return -1;
    }

    /**
     * Copies a finished entry into tracks, the table checkExists consults to refuse a repeat
     * download. Keys are read in order, so the first missing one (for example a "total" never set
     * by progress) stops the rest and the row is inserted with only the columns put so far.
     */
    private void addFile(JSONObject json){
        //写入数据库
        DatabaseHelper helper = new DatabaseHelper(this);
        DatabaseManager manager = DatabaseManager.getInstance(helper);
        SQLiteDatabase db = manager.getReadableDatabase();
        ContentValues contentValue = new ContentValues();

        try {
            contentValue.put("id",json.getString("id"));
            contentValue.put("name", json.getString("name"));
            contentValue.put("conver", json.getString("conver"));
            contentValue.put("playurl", json.getString("playurl"));
            contentValue.put("filepath", json.getString("filepath"));
            contentValue.put("filesize", json.getLong("total"));
            contentValue.put("addtime", new Date().getTime());
        } catch (Exception e){

        }

        long result = db.insert("tracks", null, contentValue);

        // insert returns the new row id, or -1 on failure, so any positive value counts as
        // written.
        if(result > 0){
            Log.i(TAG, "歌曲信息写入数据库成功" + json.toString());
        } else {
            Log.i(TAG, "歌曲信息写入数据库失败" + json.toString());
        }

        manager.closeDatabase();
    }

    /**
     * Classifies an entry by id across both tables. It returns 1 when tracks has it, 2 when only
     * tasks has it, and 0 when neither has it, after inserting it into tasks with its full JSON as
     * content. A tracks count left at -1 (no cursor row) also yields 1.
     */
    private int checkExists(JSONObject object){
        String id = null;

        try {
            id = object.getString("id");
        } catch (Exception e){
        }

        DatabaseHelper helper = new DatabaseHelper(this);
        DatabaseManager manager = DatabaseManager.getInstance(helper);
        SQLiteDatabase db = manager.getReadableDatabase();
        // A missing id is passed as the text "null" by String.valueOf.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) AS total FROM tracks WHERE id=?", new String[]{String.valueOf(id)});
        Integer total = -1;

        //先在已下载的歌曲里查找
        if (cursor.moveToFirst()) {
            cursor.moveToPosition(0);
            total = cursor.getInt(cursor.getColumnIndex("total"));
        }

        cursor.close();

        if(total == 0){
            // 没有在 已下载的数据里找到记录, 继续在 tasks 表里面找

            cursor = db.rawQuery("SELECT COUNT(*) AS total FROM tasks WHERE id=?", new String[]{String.valueOf(id)});
            total = -1;
            if (cursor.moveToFirst()) {
                cursor.moveToPosition(0);
                total = cursor.getInt(cursor.getColumnIndex("total"));
            }

            cursor.close();

            if(total > 0){
                manager.closeDatabase();
                //返回2, 表示该任务已经存在
                return 2;
            }

            //都没有找到, 把任务写入数据库
            ContentValues contentValue = new ContentValues();

            try {
                contentValue.put("id", object.getString("id"));
                // content stores the entry as it was when added. restoreTaskList rebuilds queue
                // entries from it, so later progress and state changes are not saved.
                contentValue.put("content", object.toString());
                contentValue.put("addtime", new Date().getTime());
            } catch (Exception e){
            }

            db.insert("tasks", null, contentValue);
            manager.closeDatabase();

            //返回0, 表示开始任务
            return 0;
        }

        //在已下载完的文件里找到, 代表已经下载过这个任务, 不需要再下载了
        manager.closeDatabase();

        //返回1, 关闭该任务
        return 1;
    }

    /**
     * Deletes the tasks row by id; the boolean tells whether any row was deleted, and removeTask
     * ignores it.
     */
    private boolean removeTaskFromDatabase(JSONObject task){
        String id = null;

        try {
            id = task.getString("id");
        } catch (Exception e){

        }

        DatabaseHelper helper = new DatabaseHelper(this);
        DatabaseManager manager = DatabaseManager.getInstance(helper);
        SQLiteDatabase db = manager.getReadableDatabase();
        int result = 0;

        result = db.delete("tasks", "id=?", new String[]{String.valueOf(id)});
        manager.closeDatabase();

        return result != 0;
    }

    /**
     * Rebuilds the queue from tasks, oldest addtime first, so queue order survives a restart. Each
     * entry is forced to pause, so nothing downloads until a client resumes it. Rows whose content
     * is not valid JSON are skipped, and a database error leaves the list as far as it got.
     */
    private void restoreTaskList(){
        try {
            DatabaseHelper helper = new DatabaseHelper(this);
            DatabaseManager manager = DatabaseManager.getInstance(helper);
            SQLiteDatabase db = manager.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM tasks ORDER BY addtime ASC", null);
            String content = null;
            JSONObject item = null;

            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    content = cursor.getString(cursor.getColumnIndex("content"));

                    try {
                        item = new JSONObject(content);
                        item.put("state", "pause");
                        taskList.add(item);
                    } catch (Exception e) {}
                }
            }

            cursor.close();
            manager.closeDatabase();
        } catch (Exception e){}
    }

    /**
     * Queues every entry for the polling thread, which still starts a download only while fewer
     * than two run; no control event is posted here.
     */
    public void startAll(){
        for(JSONObject entry : taskList){
            try {
                entry.put("state", "wait_for_download");
            } catch (Exception e){}
        }

        paused = false;
    }

    /**
     * Entries are marked pause before the cancels, so the polling thread cannot restart them in
     * between. Each cancel reaches taskEnd as CANCELED and changes nothing further.
     */
    public void pauseAll(){
        for(JSONObject entry : taskList){
            try {
                entry.put("state", "pause");
            } catch (Exception e){}
        }

        while (runningTaskList.size() != 0){
            DownloadTask task = runningTaskList.get(0);
            runningTaskList.get(0).cancel();
            runningTaskList.remove(task);
        }

        paused = true;
    }

    /**
     * Used both to place new downloads and for removeTask's file cleanup, so both use the same
     * folder.
     */
    public static File getIndividualCacheDirectory(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * Falls back in three steps: external Download/djye when the storage state is "mounted", then
     * the app cache directory, then a fixed path under /data/data for the package. A
     * NullPointerException while reading the state counts as not mounted.
     */
    private static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (preferExternal && "mounted".equals(externalStorageState)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/musics/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Creates the folder when it is missing; returns null if mkdirs fails, so the caller falls
     * back to the app cache.
     */
    private static File getExternalCacheDir(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "Download");
        file = new File(file, "djye");

        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("", "Unable to create external cache directory");
                return null;
            }
        }

        return file;
    }

    /**
     * Handed to bound clients by onBind; getService gives them the service itself, so they call
     * addTask and the other public methods directly.
     */
    public final class DownloadServiceBinder extends Binder {
        public DownloadService getService(){
            return DownloadService.this;
        }
    }
}
