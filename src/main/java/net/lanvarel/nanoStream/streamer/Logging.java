package net.lanvarel.nanoStream.streamer;

import android.util.Log;

/**
 * Log output of the nanoStream library. Messages below the application level are dropped; the
 * native level is handed to the RTMP library when a stream is created.
 */
public class Logging
{
	public static enum LogLevel
	{
		VERBOSE,
		DEBUG,
		INFO,
		WARN,
		ERROR
	}

	/**
	 * Logging settings of one nanoStream instance. A debug mode above 0 enables the native log
	 * file and the adaptive bitrate log in the log path.
	 */
	public static class LogSettings
	{
		private LogLevel logLevel;
		private int debugMode;

		public LogSettings()
		{
			this(LogLevel.WARN, 0);
		}

		public LogSettings(LogLevel logLevel, int debugMode)
		{
			this.logLevel = logLevel;
			this.debugMode = debugMode;
		}

		public LogLevel getLogLevel()
		{
			return logLevel;
		}

		public String getLogPath()
		{
			return System.getProperty("java.io.tmpdir");
		}

		public String getLogFileName()
		{
			return "nanoStream.log";
		}

		public int getNativeLogLevel()
		{
			return nativeLogLevel.ordinal();
		}

		public int getLogEnabled()
		{
			return debugMode > 0 ? 1 : 0;
		}

		public int getDebugMode()
		{
			return debugMode;
		}
	}

	private static LogLevel applicationLogLevel = LogLevel.WARN;
	private static LogLevel nativeLogLevel = LogLevel.WARN;

	public static void setApplicationLogLevel(LogLevel level)
	{
		applicationLogLevel = level;
	}

	public static void setNativeLogLevel(LogLevel level)
	{
		nativeLogLevel = level;
	}

	public static void log(LogLevel level, String tag, String message)
	{
		log(level, tag, message, null);
	}

	public static void log(LogLevel level, String tag, String message, Throwable throwable)
	{
		if (level.ordinal() < applicationLogLevel.ordinal())
			return;

		Log.println(Log.VERBOSE + level.ordinal(), tag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
	}
}
