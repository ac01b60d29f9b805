/*
 * Stores group chat messages in a local SQLite table named chat and reads them back per room in
 * pages. Each public data method is synchronized on the manager and calls initDB first, so a
 * connection closed by closeDB is reopened on the next call. Errors are logged and turned into
 * false, 0, or an empty or partial list rather than thrown. The inner helper creates the table on
 * first open.
 */
package fm.dian.hddata.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fm.dian.hddata.business.model.HDChatText;
import fm.dian.service.group_chat.HDGroupChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HDDBManager {

	private HDLog log = new HDLog(HDDBManager.class);

	/**
	 * helper owns the database file, and db is the connection cached between calls, replaced by
	 * initDB once it is closed.
	 */
	private DBHelper helper;
	private SQLiteDatabase db;
	
	// table name.
	private static final String CHAT_TABLE_NAME = "chat";

	/**
	 * Construction failures are only logged and can leave helper or db null. Later calls then fail
	 * inside their own try blocks and return their fallback values.
	 */
	public HDDBManager(Context context) {
		try {
			helper = new DBHelper(context);

			initDB();
		} catch (Throwable e) {
			log.e(" init [ERROR]: " + e.getMessage(), e);
		}
	}

	/**
	 * Opens a writable connection only when none is cached or the cached one was closed.
	 */
	private void initDB() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	public void closeDB() {
		try {
			if (db != null) {
				db.close();
			}
		} catch (Throwable e) {
			log.e(" closeDB [ERROR]: " + e.getMessage(), e);
		}
	}

	// save group chat text, skipped if the groupChatId is already stored.
	public synchronized boolean saveChatText(HDChatText chat) {
		// Returns true only when the insert path completes. Null input, an id that is already
		// stored, or any thrown error all return false.
		if (chat == null) {
			log.e(" saveChatText [ERROR]: chatTexts is null.");
			return false;
		}

		try {
			initDB();
			
			String[] selectionArgs = new String[] { String.valueOf(chat.groupChatId) };
			// The count check makes a repeated groupChatId return false before any transaction is
			// opened.
			Cursor cursor = db.rawQuery("select count(groupChatId) from chat where groupChatId=? ", selectionArgs);
			long count = 0;
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			if (count > 0) {
				log.i(" saveChatText [OK]: chat[%d] is exist.", chat.groupChatId);
				return false;
			}
			
			db.beginTransaction(); // 保存到消息到数据库

			ContentValues values = new ContentValues();
			// messageType is stored as its enum ordinal and decoded on read by indexing values(),
			// so reordering that enum changes how stored rows read back.
			values.put("messageType", chat.messageType.ordinal());
			values.put("userId", chat.userId);
			values.put("roomId", chat.roomId);
			values.put("groupChatId", chat.groupChatId);
			values.put("timestamp", chat.timestamp);
			values.put("data", chat.data);

			db.insert(CHAT_TABLE_NAME, null, values);
			
			db.setTransactionSuccessful();
			db.endTransaction();
			
			return true;
		} catch (Throwable e) {
			log.e(" saveChatText [ERROR]: " + e.getMessage());
			
			// Ends a transaction left open by a failed insert. If none was begun, any failure from
			// this call is only logged.
			try {
				db.endTransaction();
			} catch (Throwable et) {
				log.e(" saveChatText [ERROR]: " + et.getMessage());
			}
		}
		
		return false;
	}

	// save chat text list.
	public synchronized void saveChatTextList(List<HDChatText> chatTexts) {
		// Saves each item independently through saveChatText, so duplicates are skipped one by one
		// and one failure does not stop the rest. The nested synchronized call is reentrant, so
		// the whole batch runs without other calls interleaving.
		if (chatTexts == null || chatTexts.size() == 0) {
			log.e(" saveChatTextList [ERROR]: chatTexts is null.");
			return;
		}
		
		for (HDChatText chat : chatTexts) {
			saveChatText(chat);
		}
	}

	/**
	 * Counts all stored messages of a room. A return of 0 also covers an empty cursor or an error.
	 */
	public synchronized long getChatTextCount(long roomId) {
		try {
			String[] selectionArgs = new String[] { String.valueOf(roomId) };

			initDB();
			
			Cursor cursor = db.rawQuery("select count(*) from chat where roomId=? ", selectionArgs);
			if (cursor == null || !cursor.moveToFirst()) {
				return 0;
			}
			
			long count = cursor.getLong(0);
			
			cursor.close();
			
			return count;
		} catch (Throwable e) {
			log.e(" getChatTextCount [ERROR]: " + e.getMessage(), e);
		}
		
		return 0;
	}
	
	public synchronized void deleteChatText(long roomId) {
		try {
			initDB();

			String whereClause = "roomId=?";
			String[] whereArgs = { String.valueOf(roomId) };

			// Removes every stored message of the room, and del is the number of rows removed.
			int del = db.delete(CHAT_TABLE_NAME, whereClause, whereArgs);

			log.i(" deleteChatText [OK]: " + del);
		} catch (Throwable e) {
			log.e(" deleteChatText [ERROR]: " + e.getMessage(), e);
		}
	}
	
	public synchronized void deleteChat(long roomId, long userId) {
		try {
			initDB();

			// Narrower delete that removes only the rows this user has in this room.
			String whereClause = "roomId=? and userId=?";
			String[] whereArgs = { String.valueOf(roomId), String.valueOf(userId) };

			int del = db.delete(CHAT_TABLE_NAME, whereClause, whereArgs);

			log.i(" deleteChat [OK]: %d, %d, %d", del, roomId, userId);
		} catch (Throwable e) {
			log.e(" deleteChat [ERROR]: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns up to maxResult messages of the room older than lastGroupChatId, in ascending id
	 * order. For example, with ids 1..10 stored, lastGroupChatId 8 and maxResult 3, the query
	 * selects 7, 6, 5 and the list is reversed to 5, 6, 7.
	 */
	public synchronized List<HDChatText> getChatTextListByLastGroupChatId(long roomId, long lastGroupChatId, int maxResult) {
		List<HDChatText> chatTexts = new ArrayList<HDChatText>();

		try {
			// maxResult is bound as a string argument to fill the LIMIT placeholder.
			String[] selectionArgs = new String[] { String.valueOf(roomId), String.valueOf(lastGroupChatId), String.valueOf(maxResult) };

			initDB();

			String sql = "select * from chat where roomId=? and groupChatId<? order by groupChatId DESC limit 0,?";

			log.i("getChatTextListByLastGroupChatId: " + sql);
			
			final Cursor cursor = db.rawQuery(sql, selectionArgs);

			log.i("getChatTextListByLastGroupChatId cursor: " + cursor.getCount());
			
			while (cursor.moveToNext()) {
				try {
					HDChatText chat = new HDChatText();
					// A row that fails to decode, such as one whose ordinal is outside the enum,
					// is logged and skipped, and the other rows are still returned.
					chat.messageType = HDGroupChatMessage.GroupChatMessageType.values()[cursor.getInt(cursor.getColumnIndex("messageType"))];
					chat.userId = cursor.getLong(cursor.getColumnIndex("userId"));
					chat.roomId = cursor.getLong(cursor.getColumnIndex("roomId"));
					chat.groupChatId = cursor.getLong(cursor.getColumnIndex("groupChatId"));
					chat.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					chat.data = cursor.getString(cursor.getColumnIndex("data"));
					
					chatTexts.add(chat);
				} catch (Throwable e) {
					log.e(" getChatTextListByLastGroupChatId One [ERROR]: " + e.getMessage(), e);
				}
			}
			
			cursor.close();
			
			if (chatTexts.size() > 0) {
				Collections.reverse(chatTexts); // 倒排.
			}
			
			return chatTexts;
		} catch (Throwable e) {
			log.e(" getChatTextListByLastGroupChatId [ERROR]: " + e.getMessage(), e);
		}
		
		return chatTexts;
	}

	/**
	 * Same as the paging query without the id bound: it returns the newest maxResult messages of
	 * the room, oldest first.
	 */
	public synchronized List<HDChatText> getLastChatTextList(long roomId, int maxResult) {
		List<HDChatText> chatTexts = new ArrayList<HDChatText>();

		try {
			String[] selectionArgs = new String[] { String.valueOf(roomId), String.valueOf(maxResult) };

			initDB();

			String sql = "select * from chat where roomId=? order by groupChatId DESC limit 0,?";

			log.i("getLastChatTextList: " + sql);
			
			final Cursor cursor = db.rawQuery(sql, selectionArgs);

			log.i("getLastChatTextList cursor: " + cursor.getCount());
			
			while (cursor.moveToNext()) {
				try {
					HDChatText chat = new HDChatText();
					chat.messageType = HDGroupChatMessage.GroupChatMessageType.values()[cursor.getInt(cursor.getColumnIndex("messageType"))];
					chat.userId = cursor.getLong(cursor.getColumnIndex("userId"));
					chat.roomId = cursor.getLong(cursor.getColumnIndex("roomId"));
					chat.groupChatId = cursor.getLong(cursor.getColumnIndex("groupChatId"));
					chat.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					chat.data = cursor.getString(cursor.getColumnIndex("data"));
					
					chatTexts.add(chat);
				} catch (Throwable e) {
					log.e(" getChatTextList One [ERROR]: " + e.getMessage(), e);
				}
			}
			
			cursor.close();
			
			if (chatTexts.size() > 0) {
				Collections.reverse(chatTexts); // 倒排.
			}
			
			return chatTexts;
		} catch (Throwable e) {
			log.e(" getLastChatTextList [ERROR]: " + e.getMessage(), e);
		}
		
		return chatTexts;
	}

	@SuppressLint("NewApi")
	private class DBHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "hddata.db";
		/**
		 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade, which leaves the schema as it
		 * is.
		 */
		private static final int DB_VERSION = 1;

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			log.i(" onCreate.");

			initDB(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private void initDB(SQLiteDatabase db) {
			log.i(" initDB.");
			
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS " + CHAT_TABLE_NAME);
			// groupChatId is UNIQUE, so the table holds one row per message id, and _id is only a
			// local autoincrement key.
			sb.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, messageType INTEGER, userId INTEGER, roomId INTEGER, groupChatId INTEGER UNIQUE, timestamp INTEGER, data TEXT)");
			db.execSQL(sb.toString());
		}
	}
}
