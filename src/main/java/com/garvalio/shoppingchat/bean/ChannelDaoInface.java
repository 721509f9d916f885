/*
 * Declares cache storage for ChannelItem records: add one, delete or update by a where clause with
 * bound arguments, clear the table, and read one row or many as string maps.
 */
package com.garvalio.shoppingchat.bean;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

    public boolean addCache(ChannelItem obj);

    public boolean deleteCache(String whereClause, String[] whereArgs);

    public void clearFeedTable();

    public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs);

    public Map<String, String> viewCache(String selections, String[] selectionArgs);

    public List<Map<String, String>> listCache(String selections, String[] selectionArgs);

}
