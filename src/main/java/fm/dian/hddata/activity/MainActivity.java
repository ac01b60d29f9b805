/*
 * Launcher list of debug screens. onCreate turns on debug logging, stores the application context
 * in HDContext and fills a list of Function entries. A BaseAdapter renders the entries as
 * FunctionListItem rows. Clicking a row starts the activity stored at that row's index. Creation
 * also requests a token exchange, showing the result in a toast. If no user is logged in, a dialog
 * sends the user to the API screen and closes this one.
 */
package fm.dian.hddata.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fm.dian.hddata.HDData;
import fm.dian.hddata.R;
import fm.dian.hddata.activity.item.FunctionListItem;
import fm.dian.hddata.business.http.Login;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Backs the adapter; list order is row order, and row clicks index straight into it, so
	 * entries must not change after setAdapter without notifying the adapter.
	 */
	private List<Function> functions = new ArrayList<Function>();
	private HDLog log = new HDLog();
	
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		listView = (ListView) findViewById(R.id.listView);
		HDData hdData = new HDData();
		// Turns on debug logging before the other HD calls in this method.
		hdData.debugLog(true);
		
		// Stored in the singleton before getAppVersion below reads from the same instance.
		HDContext.getInstance().setContext(getApplicationContext());
		log.i("MainActivity onCreate: " + Process.myPid() + " " + getApplicationContext());
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(title.getText().toString() + " [" + HDContext.getInstance().getAppVersion() + "]");
		
		// Row order here is the on-screen order; the API entry appears four times, each opening
		// HDApiActivity.
		functions.add(new Function(getResources().getString(R.string.test), HDTestActivity.class));
		
		functions.add(new Function(getResources().getString(R.string.hdd_live), HDLiveActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_api), HDApiActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_agent), HDAgentActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_channel), HDChannelActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_user), HDUserActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_room), HDRoomActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_follow), HDFollowActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_admin), HDAdminActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_ignore), HDIgnoreActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_auth), HDAuthActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_heartbeat), HDHeartbeatActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_chat), HDChatActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_chat_db), HDChatDBActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_media), HDMediaActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_online), HDOnlineActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_signup), HDSignupActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_subscribe), HDSubscribeActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_homepage), HDHomepageActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_history), HDHistoryActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_blackboard), HDBlackboardActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_api), HDApiActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_api), HDApiActivity.class));
		functions.add(new Function(getResources().getString(R.string.hdd_api), HDApiActivity.class));
		// Loads the saved test room into HDTestActivity.ROOM so that screen shows it when opened.
		HDTestActivity.initRoom();
		
		// The adapter is a field initialiser, so it is already built; functions is filled first so
		// getCount sees every entry.
		listView.setAdapter(adapter);
		Login login = new Login();
		// The result arrives in onExchange, which only logs and toasts it.
		login.exchangeNewToken(false, new Login.ExchangeNewTokenCallback() {
			
			@Override
			public void onExchange(boolean isSuccess, String error) {
				String msg = String.format(Locale.CHINA, "exchangeNewToken isSuccess: %s, error: %s", isSuccess, error);
				
				log.i(msg);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
		
		// Checked after the list is shown; with no user the dialog below offers the way out.
		HDUser loginUser = new HDData().getLoginUser();
		if (loginUser == null) {
			notLoginUser();
		}
	}
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows carry their FunctionListItem as tag; any other tag is only logged and starts
			// nothing.
			if (FunctionListItem.class.isInstance(v.getTag())) {
				FunctionListItem item = (FunctionListItem) v.getTag();
				
				// item.getIndex() is used as an index into functions, so it must come from the initData
				// call made in getView.
				Intent intent = new Intent(getApplicationContext(), functions.get(item.getIndex()).activityClass);
				startActivity(intent);
			} else {
				log.e("Who are you?");
			}
		}
		
	};
	
	@SuppressLint("InflateParams")
	private ListAdapter adapter = new BaseAdapter() {
		
		@Override
		public long getItemId(int position) {
			// The position doubles as id, which holds since rows are never reordered.
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// getItem returns null; rows take their data straight from functions in getView.
			return null;
		}
		
		@Override
		public int getCount() {
			return functions.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = null;
			
			try {
				// A recycled view is reused only if it is a FunctionListItem; otherwise the row
				// layout is inflated without a parent, which is why InflateParams is suppressed.
				if (convertView != null && FunctionListItem.class.isInstance(convertView)) {
					item = convertView;
				} else {
					item = getLayoutInflater().inflate(R.layout.function_list_item, null);
					
					((FunctionListItem) item).init(clickListener);
				}
				
				((FunctionListItem) item).initData(position, functions.get(position));
			} catch (Throwable e) {
				// Any failure while building a row yields an empty View, so the list still renders
				// and the error is only logged.
				item = new View(getApplicationContext());
				
				log.e(e);
			}
			
			return item;
		}
	};
	
	/**
	 * Pairs a display name with the activity a row opens.
	 */
	public final class Function {
		public String name;
		public Class<? extends Activity> activityClass;
		
		public Function(String name, Class<? extends Activity> activityClass) {
			this.name = name;
			this.activityClass = activityClass;
		}
	}
	
	/**
	 * Shows a dialog; its confirm button opens HDApiActivity and finishes this activity, so
	 * returning from there does not come back to this list.
	 */
	protected void notLoginUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("没有登录用户，请登录！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), HDApiActivity.class);
				startActivity(intent);
				
				finish();
			}
		});
		
		builder.create().show();
	}
}
