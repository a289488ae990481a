/*
 * Logs an uncaught exception's message and stack trace through Mod_File, hands it to the handler
 * that was default when this instance was built, then shuts the app and process down.
 */
package galronor.common;

public class Cls_UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public Cls_UncaughtExceptionHandler()
	{
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Mod_File.WriteLogDirect("Excep","uncaughtException："+ex.getLocalizedMessage());
		
		String stackString = "";
		for (StackTraceElement item: ex.getStackTrace()){
			stackString += item.toString() + "\r\n";
		}
		Mod_File.WriteLogDirect("Stack", stackString);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
		Mod_Common.Exit();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

}
