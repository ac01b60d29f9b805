package fm.dian.hddata.util;

/**
 * Logs any uncaught exception, then hands it on to the handler that was there before. init() runs
 * before HDContext is set, so it touches no context.
 */
public final class HDCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final HDCrashHandler hdCrashHandler = new HDCrashHandler();

	public static final HDCrashHandler getInstance() {
		return hdCrashHandler;
	}

	private HDLog log = new HDLog(HDCrashHandler.class);
	private Thread.UncaughtExceptionHandler defaultHandler;

	private HDCrashHandler() {

	}

	public void init() {
		// Without this check a second init() would store this handler as its own predecessor, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			return;
		}
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		log.e(" uncaughtException in " + thread.getName() + ": ", ex);
		// With no earlier handler, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
