package proj.unions.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Paths, files, screen size and device facts for the whole client.
 */
public class SuperTools
{
	public static boolean isDebug = true;

	// 单例
	private static SuperTools mSuperTools = null;

	private static int mDots = 0;

	public static SuperTools getInstance()
	{
		if (mSuperTools == null)
		{
			mSuperTools = new SuperTools();
		}
		return mSuperTools;
	}

	/**
	 * The running MainActivity: the engine's activity records itself as the context in its
	 * onCreate.
	 */
	public Activity getCurActivity()
	{
		return (Activity) Cocos2dxActivity.getContext();
	}

	public int getWidth()
	{
		return getCurActivity().getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight()
	{
		return getCurActivity().getResources().getDisplayMetrics().heightPixels;
	}

	// 设计尺寸 1280x720 到屏幕
	public int toScreenWidth(int designWidth)
	{
		return designWidth * getWidth() / 1280;
	}

	public int toScreenHeight(int designHeight)
	{
		return designHeight * getHeight() / 720;
	}

	/**
	 * Calls cb once after ms milliseconds, on a thread of its own.
	 */
	public static void delayAction(final long ms, final OnMyCallBack cb)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(ms);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				cb.onReceive("", 0, null);
			}
		}).start();
	}

	// 游戏资源目录
	public String getAPKPath()
	{
		return folder(getCurActivity().getExternalFilesDir(null));
	}

	public String getDownloadResPath()
	{
		return getAPKPath() + "data/";
	}

	// 下载的 apk 存放目录, 安装器要能读到
	public String getInstallAPKPath()
	{
		return folder(getCurActivity().getExternalCacheDir());
	}

	// lib 和本地记录的目录
	public String getSystemPath()
	{
		return folder(getCurActivity().getFilesDir());
	}

	// The context makes each of these folders when it hands it out.
	private static String folder(File dir)
	{
		return dir.getAbsolutePath() + "/";
	}

	public String getVersionCode()
	{
		try
		{
			return String.valueOf(getCurActivity().getPackageManager().getPackageInfo(getCurActivity().getPackageName(), 0).versionCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "0";
		}
	}

	public String getVersionName()
	{
		try
		{
			return getCurActivity().getPackageManager().getPackageInfo(getCurActivity().getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The text stored under name, "" when there is none.
	 */
	public String readLocalFile(String name)
	{
		File f = new File(getSystemPath() + name);
		if (!f.exists())
			return "";
		byte[] data = new byte[(int) f.length()];
		try
		{
			DataInputStream is = new DataInputStream(new FileInputStream(f));
			is.readFully(data);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
		return new String(data);
	}

	public void writeLocalFile(String name, String text)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(getSystemPath() + name);
			fos.write(text.getBytes());
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public boolean isExistFile(String path)
	{
		return new File(path).exists();
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public void deleteFile(String path)
	{
		deleteFile(new File(path));
	}

	public static void deleteFile(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				deleteFile(child);
		}
		file.delete();
	}

	/**
	 * 0 when s is all digits, 1 otherwise.
	 */
	public static int getStringType(String s)
	{
		return s.matches("[0-9]+") ? 0 : 1;
	}

	/**
	 * The growing dots behind a progress text; reset starts them again.
	 */
	public String getProgressDots(boolean reset)
	{
		mDots = reset ? 0 : mDots % 6 + 1;
		String dots = "";
		for (int i = 0; i < mDots; i++)
			dots += ".";
		return dots;
	}

	/**
	 * Callable from any thread. The update cannot go on, so the one button closes the game.
	 */
	public void showErrorDialog(final String title, final String msg)
	{
		final Activity activity = getCurActivity();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								activity.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).show();
			}
		});
	}

	private NetworkInfo getActiveNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) getCurActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * The type of the active network, -1 when there is none.
	 */
	public int getPhoneNetworkType()
	{
		NetworkInfo info = getActiveNetwork();
		return info == null ? -1 : info.getType();
	}

	public boolean getPhoneIsConnected()
	{
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public String getModel()
	{
		return Build.MODEL;
	}

	/**
	 * The device id, "" where the system refuses it.
	 */
	public String getIMEI()
	{
		try
		{
			String id = ((TelephonyManager) getCurActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		}
		catch (SecurityException e)
		{
			return "";
		}
	}
}
