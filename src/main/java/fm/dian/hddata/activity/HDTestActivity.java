/*
 * Debug screen that holds a test room value. room() copies the typed text into the static ROOM
 * field and saves it in HDCache under ROOM_KEY. initRoom() loads the saved value back into ROOM,
 * and onCreate pre-fills the input from ROOM. The title is suffixed with HDData's debug flag.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fm.dian.hddata.HDData;
import fm.dian.hddata.R;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;

public class HDTestActivity extends Activity {
	public static final String ROOM_KEY = "TEST_ROOM_KEY";
	/**
	 * Static and shared across the process; it keeps its initial value until initRoom or room
	 * assigns it.
	 */
	public static String ROOM = "";
	
	private HDLog log = new HDLog(HDTestActivity.class);
	
	private EditText RID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_test);
		
		RID = (EditText) findViewById(R.id.RID);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(title.getText().toString() + " [DEBUG: " + HDData.isDebugData + "]");
		
		RID.setText(ROOM);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void room(View v) {
		ROOM = RID.getText().toString();
		log.i("test Room: " + ROOM);
		// ROOM_KEY is the same key that initRoom reads, so a saved value survives until it is next
		// overwritten.
		new HDCache().setString(ROOM, ROOM_KEY);
	}
	
	public static void initRoom() {
		ROOM = new HDCache().getString(ROOM_KEY);
	}
}
