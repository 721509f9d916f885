/*
 * Opens the app's channel database and creates its single channel table on first use. The
 * column-name constants are shared with ChannelDao and ChannelManage, which keeps queries and
 * schema in step. orderId holds an integer position, and selected is stored as text that is
 * compared against "1" and "0".
 */
package com.garvalio.shoppingchat.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库，保存首页频道(商品分类标签)的排列
 */
public class SQLHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "shoppingchat.db";
    public static final int VERSION = 1;

    public static final String TABLE_CHANNEL = "channel";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CHANNELID = "channelId";
    public static final String CATEID = "cateId";
    public static final String IMGURL = "imgUrl";
    public static final String SORTS = "sorts";
    public static final String STATUS = "status";
    /** 频道在所属列表中的位置 */
    public static final String ORDERID = "orderId";
    /** 1:用户的频道 0:其他频道 */
    public static final String SELECTED = "selected";

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this statement do nothing when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + CHANNELID + " TEXT, " + CATEID + " TEXT, "
                + IMGURL + " TEXT, " + SORTS + " TEXT, " + STATUS + " TEXT, "
                + ORDERID + " INTEGER, " + SELECTED + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
