package com.lanrotor.anywhere.util;

/**
 * Default uncaught-exception handler of the process, installed by each main activity. It logs the
 * crash through ANWDebug, then hands it on to the handler that was the default before, so that the
 * process still terminates (or the platform reports the crash) as usual.
 */
public class ANWUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "ANWUncaughtExceptionHandler";

	/**
	 * The handler that was the default when this one was created. Another ANWUncaughtExceptionHandler
	 * is never kept: its own previous handler is taken instead, so installing a new one per activity
	 * does not build a chain of copies that would log the same crash several times.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler;

	public ANWUncaughtExceptionHandler() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		if (handler instanceof ANWUncaughtExceptionHandler) {
			handler = ((ANWUncaughtExceptionHandler) handler).previousHandler;
		}
		this.previousHandler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ANWDebug.log(TAG, "Uncaught exception in thread " + thread.getName(), ex);

		// Android always installs a default handler; a plain JVM may have none.
		if (this.previousHandler != null) {
			this.previousHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
