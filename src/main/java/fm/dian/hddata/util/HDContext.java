/*
 * Process-wide singleton holding the application Context, created eagerly and reached through
 * getInstance. setContext must run before getContext, and getContext exits the process if nothing
 * was set. The version getters read the stored context's package info and fall back to an empty
 * string or 0.
 */
package fm.dian.hddata.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class HDContext {
	
	private static final HDContext hdContext = new HDContext();
	
	public static final HDContext getInstance() {
		return hdContext;
	}
	
	private Context ctx;
	
	private HDContext() {
		
	}
	
	public Context getContext() {
		if (ctx == null) {
			Log.e("HDData", "[HDData] HDContext 没有被初始化过，暴力退出.");
			System.exit(-1);
		}
		
		return ctx;
	}
	
	public void setContext(Context ctx) {
		
		Log.e("HDData", "[HDData] HDContext setContext: " + ctx);
		
		if (ctx == null) {
			Log.e("HDData", "[HDData] HDContext setContext: 你设置的Context is null, 暴力退出.");
			System.exit(-1);
		}
		
		// Keeps the application context, not the one passed in, so an activity handed in is not
		// held by this singleton.
		this.ctx = ctx.getApplicationContext();
	}
	
	public String getAppVersion() {
		String vn = "";
		
		try {
			// Reads ctx directly rather than through getContext, so before setContext the
			// resulting NullPointerException is caught and the fallback is returned instead of the
			// process exiting.
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			vn = pi.versionName;
		} catch (Throwable e) {
			Log.e("HDData", "[HDData] 获取 App Version 失败.", e);
			vn = "";
		}
		
		return vn;
	}
	
	public int getAppVersionCode() {
		int vc = 0;
		
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			vc = pi.versionCode;
		} catch (Throwable e) {
			Log.e("HDData", "[HDData] 获取 App Version 失败.", e);
			vc = 0;
		}
		
		return vc;
	}
	
}
