/*
 * Reads and writes rows of the channel table through the shared SQLHelper. On insert it turns
 * ChannelItem fields into columns; on read it turns each row into a map from column name to
 * string. listCache is the single query path, and viewCache takes its first row. Results are
 * sorted by orderId, with id breaking ties. The write methods turn the database's return value
 * into a boolean.
 */
package com.garvalio.shoppingchat.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道表的读写
 */
public class ChannelDao implements ChannelDaoInface {

    private SQLHelper helper;

    public ChannelDao(SQLHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean addCache(ChannelItem item) {
        ContentValues values = new ContentValues();
        values.put(SQLHelper.NAME, item.getName());
        values.put(SQLHelper.CHANNELID, item.getChannelId());
        values.put(SQLHelper.CATEID, item.getCateId());
        values.put(SQLHelper.IMGURL, item.getImgUrl());
        values.put(SQLHelper.SORTS, item.getSorts());
        values.put(SQLHelper.STATUS, item.getStatus());
        values.put(SQLHelper.ORDERID, item.getOrderId());
        // Stored as text, so a selected value of 1 becomes "1", the form ChannelManage queries
        // with.
        values.put(SQLHelper.SELECTED, String.valueOf(item.getSelected()));
        SQLiteDatabase db = helper.getWritableDatabase();
        // insert returns -1 on failure, so false means the row was not written.
        return db.insert(SQLHelper.TABLE_CHANNEL, null, values) != -1;
    }

    @Override
    public boolean deleteCache(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // True only if at least one row matched and was deleted.
        return db.delete(SQLHelper.TABLE_CHANNEL, whereClause, whereArgs) > 0;
    }

    @Override
    public void clearFeedTable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(SQLHelper.TABLE_CHANNEL, null, null);
    }

    @Override
    public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.update(SQLHelper.TABLE_CHANNEL, values, whereClause, whereArgs) > 0;
    }

    @Override
    public Map<String, String> viewCache(String selections, String[] selectionArgs) {
        List<Map<String, String>> list = listCache(selections, selectionArgs);
        // Never null: when no row matches, an empty map is returned.
        return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
    }

    /**
     * 按orderId排序返回符合条件的行，每行是列名到值的映射
     */
    @Override
    public List<Map<String, String>> listCache(String selections, String[] selectionArgs) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL, null, selections, selectionArgs,
                null, null, SQLHelper.ORDERID + " ASC, " + SQLHelper.ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read as a string, including the integer id and orderId
                    // columns.
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(map);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
