/*
 * Lifecycle callback that forwards only two events of each activity to the app-status receiver:
 * resume and stop. It passes the application context, and every other callback does nothing.
 */
package fm.dian.hddata.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import fm.dian.hddata.broadcast.HDAppStatusChangedBroadCastReceiver;

/**
 * Activity lifecycle callbacks were added in API level 14, so lint's new-API warning is suppressed
 * for this class.
 */
@SuppressLint("NewApi")
public class HDActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

	public HDActivityLifecycleCallback() {

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Passes the application context rather than the activity, so the receiver gets a context
		// that is not tied to this activity's lifetime.
		HDAppStatusChangedBroadCastReceiver.activityResumed(activity.getApplicationContext());
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		HDAppStatusChangedBroadCastReceiver.activityStopped(activity.getApplicationContext());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

}
