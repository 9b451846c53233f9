/*
 * Opens the app's SQLite file mydata.db at schema version 1. The first time the file is created,
 * it builds two tables: tracks, for saved music with its local file path and size, and tasks, with
 * free-text content. Both tables carry their own autoincrement _id alongside a separate id column.
 */
package com.elravia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper  extends SQLiteOpenHelper {

    //版本号
    private static final int version = 1;

    private static final String db_name = "mydata.db";

    public DatabaseHelper(Context context){
        super(context,db_name,null,version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i("Log","没有数据库,创建数据库");
        //创建tracks表
        //id:音乐ID
        //uid:用户ID
        //name:音乐名称
        //conver:音乐封面
        //playurl:音乐链接
        //filepath:音乐文件本地保存路径
        //filesize:音乐文件大小
        //addtime:添加时间(时间戳)
        sqLiteDatabase.execSQL("create table tracks (_id INTEGER primary key autoincrement,id int,uid varchar(50),name varchar(50),playurl varchar(255),conver varchar(255),filepath varchar(255),filesize long,addtime long)");
        //创建tasks表
        //id:任务ID
        //content:任务内容
        sqLiteDatabase.execSQL("create table tasks (_id INTEGER primary key autoincrement,id int,content text,addtime long)");
    }

    /**
     * Only logs, so raising the version leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i("updateLog","数据库更新了！");
    }
}
