/*
 * Serves no data: query, getType and insert return null, and delete and update return zero. Its
 * only job is onCreate, which stores the application context in a public static field that the
 * other utility classes read. Android creates providers before Application.onCreate, so the field
 * is set before ordinary startup code runs.
 */
package com.fenvabex.utils;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 不提供数据, 只在应用启动时拿到 application context 给各工具类使用.
 * 在 AndroidManifest.xml 中注册.
 */
public class UtilsContentProvider extends ContentProvider {

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    @Override
    public boolean onCreate() {
        context = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
