/*
 * Writes debug logs to logcat and to files in the Log/ folder under the APK path, but only while
 * SuperTools.isDebug is true. The first call to d runs init, which rotates numbered files so that
 * each session starts a new log_1. writeLog appends lines to log_1. d2 appends timestamped lines
 * to MSL.tmp and never runs init.
 */
package proj.unions.general;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class L {

	private static final String mFileName = "log_";
	private static final String mSpecialFileName = "MSL.tmp";
	/**
	 * The highest numbered log file that is kept; older ones are deleted.
	 */
	private static final int fileCount = 50;

	private static boolean isInit = false;

	public static void d(String msg) {
		if (SuperTools.isDebug) {
			if (!isInit) {
				init();
			}
			Log.e("L", "---->" + msg);
			writeLog(msg);
		}
	}

	/**
	 * Does not call init, so it relies on the Log folder already existing; otherwise createNewFile
	 * throws and the stack trace is printed.
	 */
	public static void d2(String msg) {
		if (SuperTools.isDebug) {
			Log.e("L", "-->>>" + msg);
			writeSpecialLog(msg);
		}
	}

	public static String getLogPath() {
		return SuperTools.getInstance().getAPKPath() + "Log/";
	}

	public static void init() {
		String logPath = getLogPath();

		File dir = new File(logPath);
		if (!dir.exists()) {
			// mkdir creates only the last folder level, so the APK path itself must already exist.
			dir.mkdir();
		}

		{
			// Deleting log_50 first clears the top slot for log_49.
			File lastFile = new File(logPath + mFileName + fileCount);
			if (lastFile.exists()) {
				lastFile.delete();
			}
		}

		// The loop runs downward so every target name is already free: log_3 becomes log_4 before
		// log_2 becomes log_3, and so on down to log_1, which becomes log_2.
		for (int i = fileCount - 1; i > 0; i--) {
			File file = new File(logPath + mFileName + i);
			if (file.exists())
				file.renameTo(new File(logPath + mFileName + (i + 1)));
		}
		isInit = true;
	}

	public static void writeLog(String string) {

		String logPath = getLogPath();
		try {
			File file = new File(logPath + mFileName + "1");

			// if file doesnt exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}

			// true = append file
			FileOutputStream fileout = new FileOutputStream(file, true);
			try {

				string = string + "\n";

				// getBytes encodes with the platform default charset.
				fileout.write(string.getBytes());

				fileout.flush();
			} finally {
				fileout.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeSpecialLog(String string) {

		String logPath = getLogPath();
		try {
			File file = new File(logPath + mSpecialFileName);

			// if file doesnt exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}

			// true = append file
			FileOutputStream fileout = new FileOutputStream(file, true);
			try {

				string = string + "\n";
				String time = getCurTime();
				// Each line is written as a "yyyy-MM-dd HH:mm:ss" stamp, then "->", then the
				// message.
				time = time + "->" + string;
				fileout.write(time.getBytes());

				fileout.flush();
			} finally {
				fileout.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getCurTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
}
