/*
 * Shared, unbounded cached thread pool for background work. A null task or a failed submission is
 * logged rather than thrown.
 */
package fm.dian.hddata.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HDThreadPool {

	private static ExecutorService pool = Executors.newCachedThreadPool();
	
	public static void execute(Runnable runner) {
		if (runner == null) {
			new HDLog().e("HDThreadPool execute: runner is null.");
			return;
		}
		
		synchronized (pool) {
			try {
				pool.execute(runner);
			} catch (Throwable e) {
				new HDLog().e("HDThreadPool execute [ERROR]: " + e.getMessage(), e);
			}
		}
	}
}
