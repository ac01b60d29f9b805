/*
 * Test screen that reads the chat text stored for a room from the local database through
 * HDDBManager and prints each result to showTxt and the log. The manager is opened in onCreate and
 * closed in onDestroy, so the button handlers count, list and more run between those two calls.
 * list replaces the in-memory chats list with the latest N texts for the room. more prepends texts
 * fetched relative to the groupChatId of the current first entry, so it depends on list having
 * run, and it calls list itself when chats is empty.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.util.HDDBManager;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Desc:  聊天记录VIEW数据库表测试
 * 
 */
public class HDChatDBActivity extends Activity {
	private HDLog log = new HDLog();
	/**
	 * RID holds the room ID and MAXRESULT the row limit; both are re-parsed from text on every
	 * button press rather than cached.
	 */
	private EditText showTxt, RID, MAXRESULT;
	
	// 当前接收到的聊天内容
	private List<HDChat> chats = new ArrayList<HDChat>();

	private HDDBManager dbManager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_chat_db);
		
		dbManager = new HDDBManager(getApplicationContext());
		
		RID = (EditText) findViewById(R.id.RID);
		showTxt = (EditText) findViewById(R.id.showTxt);
		MAXRESULT = (EditText) findViewById(R.id.maxResult);
		RID.setText(HDTestActivity.ROOM);
		// Default limit of 5 used by both list and more until the tester edits it.
		MAXRESULT.setText("5");
	}

	@Override
	protected void onDestroy() {
		dbManager.closeDB();
		super.onDestroy();
	}
	

	public void count(View view) {
		long roomId = 0;
		
		// 获取频道ID
		String tmp = RID.getText().toString();
		try {
			// Empty or non-numeric room ID text makes parseLong throw, so the method shows a
			// message and returns before the database is queried.
			roomId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		long count = dbManager.getChatTextCount(roomId);
		
		String msg = "Count: " + count;
		showTxt.setText(msg);
		log.i(msg);
	}
	
	public void list(View view) {
		long roomId = 0;
		// 获取频道ID
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		String max = MAXRESULT.getText().toString();
		int maxResult = 0;
		try {
			maxResult = Integer.parseInt(max);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的Max！";
			showTxt.setText(msg);
			return;
		}
		
		// 获取当前频道最新的N条聊天信息
		List<HDChatText> chatTexts = dbManager.getLastChatTextList(roomId, maxResult);
		// Clearing and refilling under the same lock means a second list call replaces the earlier
		// results instead of appending to them.
		synchronized (chats) {
			chats.clear();
			chats.addAll(chatTexts);
		}
		
		
		String msg = "Chats[" + chats.size() + "]: " + chats.toString();
		showTxt.setText(msg);
		log.i(msg);
	}

	public void more(View view) {
		
		if (chats.size() == 0) {
			list(null);
			return;
		}
		
		// chats is known to be non-empty here, so index 0 exists; its groupChatId is the anchor
		// handed to the query below.
		long roomId = 0, lastGroupChatId = chats.get(0).groupChatId;
		int maxResult = 0;
		
		// 获取频道ID
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}

		
		String max = MAXRESULT.getText().toString();
		try {
			maxResult = Integer.parseInt(max);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的Max！";
			showTxt.setText(msg);
			return;
		}

		
		List<HDChatText> chatTexts = dbManager.getChatTextListByLastGroupChatId(roomId, lastGroupChatId, maxResult);
		
		if (chatTexts.size() > 0) {
			synchronized (chats) {
				// New texts go in at index 0, ahead of the held ones: with 5 held and 3 fetched
				// the list becomes 8 with the new 3 first, so the next more call anchors on the
				// first of those.
				chats.addAll(0, chatTexts);
			}
		}

		String msg = "ChatTexts[" + chats.size() + "]: " + chats.toString();
		showTxt.setText(msg);
		log.i(msg);
	}
}
