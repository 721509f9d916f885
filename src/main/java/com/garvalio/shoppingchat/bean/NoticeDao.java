/*
 * Stores system messages in their own notice.db database, separate from the channel database.
 * Every public method opens the database, does one insert or query, and closes it again, so no
 * connection is held between calls. Rows become Notice objects through read, which relies on the
 * order of COLUMNS.
 */
package com.garvalio.shoppingchat.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息的本地存储
 */
public class NoticeDao {

	private static final String DB_NAME = "notice.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "notice";
	private static final String[] COLUMNS = { "id", "title", "content", "time" };

	private NoticeDBHelper helper;

	public NoticeDao(Context context) {
		helper = new NoticeDBHelper(context);
	}

	/** 保存一条消息，并把新的id写回notice */
	public void save(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("title", notice.getTitle());
		values.put("content", notice.getContent());
		values.put("time", notice.getTime());
		SQLiteDatabase db = helper.getWritableDatabase();
		// The returned row id is written back to the notice. On failure insert returns -1, so the
		// notice gets id "-1".
		long id = db.insert(TABLE, null, values);
		db.close();
		notice.setId(String.valueOf(id));
	}

	/** 全部消息，最新的在前 */
	public List<Notice> getList() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ids come from AUTOINCREMENT and only grow, so sorting by descending id puts the most
		// recently saved message first.
		Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "id DESC");
		List<Notice> list = new ArrayList<Notice>();
		while (cursor.moveToNext()) {
			list.add(read(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}

	public Notice getById(String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, COLUMNS, "id = ?", new String[] { id }, null, null, null);
		// Returns null when no row has that id.
		Notice notice = cursor.moveToFirst() ? read(cursor) : null;
		cursor.close();
		db.close();
		return notice;
	}

	private Notice read(Cursor cursor) {
		Notice notice = new Notice();
		// Indexes 0 to 3 follow COLUMNS: id, title, content, time.
		notice.setId(cursor.getString(0));
		notice.setTitle(cursor.getString(1));
		notice.setContent(cursor.getString(2));
		notice.setTime(cursor.getString(3));
		return notice;
	}

	private static class NoticeDBHelper extends SQLiteOpenHelper {

		NoticeDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "title TEXT, content TEXT, time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
