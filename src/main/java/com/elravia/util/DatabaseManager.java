/*
 * Shares one SQLiteDatabase among callers through a single instance for the whole process.
 * getInstance locks on the class; the other methods lock on the instance.
 */
package com.elravia.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * 全应用共用一个数据库连接: 每次 getReadableDatabase 计数加一, closeDatabase 减一, 归零时关闭.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private int openCounter = 0;

    private DatabaseManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * The first helper is kept; a later helper replaces it only while no connection is open, so an
     * open database is never swapped.
     */
    public static synchronized DatabaseManager getInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        } else if (instance.database == null) {
            // 没有打开的连接时换用新的 helper (同一个数据库文件)
            instance.helper = helper;
        }
        return instance;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // The counter rises on every call, even when the open connection is reused, so each call
        // needs one matching closeDatabase.
        openCounter++;
        if (database == null || !database.isOpen()) {
            // 调用方也用它写入 (insert/delete), 所以以可写方式打开
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // The counter never drops below zero, so extra closes do nothing. Example: two gets then
        // two closes go 2 → 1 (still open) → 0 (closed and cleared).
        if (openCounter > 0) {
            openCounter--;
        }
        if (openCounter == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
