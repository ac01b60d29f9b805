/*
 * Runs a Runnable on the main thread. handlerOnUIThread sends an empty message to a fresh
 * main-looper handler, whose handleMessage runs the Runnable and logs anything it throws.
 */
package fm.dian.hddata.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class HDHandler extends Handler {
	
	private Runnable runner;

	public HDHandler(Runnable runner) {
		super(Looper.getMainLooper());
		
		this.runner = runner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (runner != null) {
			try {
				runner.run();
			} catch (Throwable e) {
				new HDLog().e(e);
			}
		}
	}
	
	public static final void handlerOnUIThread(Runnable runner) {
		HDHandler handler = new HDHandler(runner);
		handler.sendEmptyMessage(0);
	}
}
