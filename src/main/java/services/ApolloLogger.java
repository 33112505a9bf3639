package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import apollo.hos.logger.LogObjForDB;

import dataAccess.MySQLClass;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import utils.MyApplication;

/**
 * Logger that writes to logcat and queues entries for a background thread, which stores them
 * through MySQLClass.
 */
public class ApolloLogger extends Service {
	private static final String APOLLOTAG = "HOS";
	public static class LogLevel {
		/**
		 * Higher numbers are more verbose. An entry is stored when logLevel is at least its level,
		 * so with LOGDEBUG (4) everything except verbose is stored.
		 */
		public static int LOGERROR = 1;
		public static int LOGWARN = LOGERROR + 1;
		public static int LOGINFO = LOGWARN + 1;
		public static int LOGDEBUG = LOGINFO + 1;
		public static int LOGVERBOSE = LOGDEBUG + 1;
	}

	public static class LoggerConstants {
		public static String ERROR = "E";
		public static String WARN = "W";
		public static String INFO = "I";
		public static String DEBUG = "D";
		public static String VERB = "T";
	}

	private Thread m_httpClientThread;
	/**
	 * Static and unbounded, so callers never block on the database write.
	 */
	private static BlockingQueue<LogObjForDB> m_queue = new LinkedBlockingQueue<LogObjForDB>();

	private static ApolloLogger _instance;
	private static String TAG = "ApolloLogger";

	// this limits no of public constructor calls
	private static boolean preventPublicCalls = true;
	private static int logLevel = LogLevel.LOGDEBUG;
	private static boolean logCatLog = true;

	public void e(String tag, String message) {
		// Logcat output does not depend on logLevel.
		if(logCatLog){
			Log.e(APOLLOTAG + " " + tag, message);
		}
		if (logLevel >= LogLevel.LOGERROR) {
			printMessage(LoggerConstants.ERROR, tag, message);
		}
	}

	public void e(String tag, String message, Throwable t) {
		if(logCatLog){
			Log.e(APOLLOTAG + " " + tag, message, t);
		}
		if (logLevel >= LogLevel.LOGERROR) {
			printMessage(LoggerConstants.ERROR, tag, message + ":" + Log.getStackTraceString(t));
		}
	}
	
	private Runnable m_background = new Runnable() {
		public void run() {
			try {
				Log.e(APOLLOTAG + " " + TAG, "ApolloLogger background client thread STARTED");
				// The loop has no exit. Interrupts and per-entry failures are logged and the next
				// entry is taken, so one bad write never stops the thread.
				while (true) {
					try {
						LogObjForDB logObjForDB = m_queue.take();
						MySQLClass.getInstance(MyApplication.GetAppContext()).addApolloLog(logObjForDB);
					} catch (InterruptedException e) {
						Log.w(APOLLOTAG + " " + TAG, "InteruptedException", e);
					} catch (Exception e) {
						Log.w(APOLLOTAG + " " + TAG, "Exception", e);
					}
				}

			} finally {
				Log.w(APOLLOTAG + " " + TAG, "ApolloLogger client thread STOPPED");
			}
		}
	};

	/**
	 * public constructor can be called only once
	 *
	 * @throws Exception
	 */
	public ApolloLogger() throws Exception {
		// The constructor starts the writer thread, so the flag limits construction to
		// getInstance.
		if (preventPublicCalls) {
			throw new Exception("Should not be called publicly");
		}

		m_httpClientThread = new Thread(m_background);
		m_httpClientThread.start();
		Log.e(APOLLOTAG + " " + TAG, "thread intialized with PID:" + android.os.Process.myPid());
	}

	/**
	 * getInstance returns single instance of ApolloLogger class
	 *
	 * @return ApolloLogger
	 */
	public synchronized static ApolloLogger getInstance() {
		if (_instance == null) {
			try {
				// The flag is cleared only while getInstance holds the class lock, and only around
				// this construction.
				preventPublicCalls = false;
				_instance = new ApolloLogger();
				preventPublicCalls = true;
			} catch (Exception e) {
				// A failed construction surfaces to the caller as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		return _instance;
	}

	/**
	 * private method which puts message to be logged in a queue, a separate
	 * thread reads the queue and stores it in the database
	 *
	 * @param level
	 * @param tag
	 * @param message
	 */
	private synchronized void printMessage(String level, String tag, String message) {

		// The time is taken when the entry is queued, not when it is written.
		LogObjForDB log = new LogObjForDB(level, System.currentTimeMillis(), tag, message);
		m_queue.add(log);
	}

	/**
	 * a method for printing warn log
	 *
	 * @param tag
	 * @param message
	 */
	public void w(String tag, String message) {
		if(logCatLog){
			Log.w(APOLLOTAG + " " + tag, message);
		}
		if (logLevel >= LogLevel.LOGWARN)
			printMessage(LoggerConstants.WARN, tag, message);
	}

	/**
	 * a method for printing info log
	 *
	 * @param tag
	 * @param message
	 */
	public void i(String tag, String message) {
		if(logCatLog){
			Log.i(APOLLOTAG + " " + tag, message);
		}
		if (logLevel >= LogLevel.LOGDEBUG)
			printMessage(LoggerConstants.INFO, tag, message);
	}

	/**
	 * a method for printing verbose log
	 *
	 * @param tag
	 * @param message
	 */
	public void v(String tag, String message) {
		if(logCatLog){
			Log.v(APOLLOTAG + " " + tag, message);
		}
		if (logLevel >= LogLevel.LOGVERBOSE)
			printMessage(LoggerConstants.VERB, tag, message);
	}

	/**
	 * a method for printing debug log
	 *
	 * @param tag
	 * @param message
	 */
	public void d(String tag, String message) {
		if(logCatLog){
			Log.d(APOLLOTAG + " " + tag, message);
		}
		if (logLevel >= LogLevel.LOGDEBUG)
			printMessage(LoggerConstants.DEBUG, tag, message);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
