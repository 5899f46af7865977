/*
 * Stand-in for the channel's game SDK (sign-in, billing, float button, exit dialog), which can't
 * be had here. It logs what it is given (tag UCGameSdk) and answers on the UI thread: init 0;
 * login -10 before init, else 0 with a session id made here; logout 0 to the logout listener;
 * exit -10 before init, else a plain dialog answering -702 (exit) or -703 (continue); pay -10
 * before init, else unpaid unless a test's own call to setPaidForTest says otherwise.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

import cn.uc.gamesdk.callback.IGameUserLogin;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

public class UCGameSdk
{
	private static final String TAG = "UCGameSdk";
	private static final int PAY_UNPAID = -500;

	private static UCGameSdk sSdk = new UCGameSdk();
	private static boolean sPaid = false;

	private boolean mInited = false;
	private String mSid = null;
	private UCCallbackListener<String> mLogoutListener = null;

	public static UCGameSdk defaultSdk()
	{
		return sSdk;
	}

	/** For a test's own call only: makes pay answer paid. */
	public static void setPaidForTest(boolean paid)
	{
		sPaid = paid;
	}

	private static void check(Object listener) throws UCCallbackListenerNullException
	{
		if (listener == null)
			throw new UCCallbackListenerNullException();
	}

	private static <T> void answer(final UCCallbackListener<T> listener, final int code, final T data)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.callback(code, data);
			}
		});
	}

	public void initSdk(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException
	{
		check(listener);
		Log.i(TAG, "initSdk " + info);
		mInited = true;
		answer(listener, 0, "init");
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException
	{
		check(listener);
		mLogoutListener = listener;
	}

	public void login(UCCallbackListener<String> listener) throws UCCallbackListenerNullException
	{
		check(listener);
		if (!mInited)
		{
			Log.i(TAG, "login before init");
			answer(listener, -10, "not initialised");
			return;
		}
		mSid = UUID.randomUUID().toString();
		Log.i(TAG, "login sid=" + mSid);
		answer(listener, 0, "login");
	}

	public void login(UCCallbackListener<String> listener, IGameUserLogin hook, String title)
			throws UCCallbackListenerNullException
	{
		login(listener);
	}

	public String getSid()
	{
		return mSid;
	}

	public void logout()
	{
		Log.i(TAG, "logout");
		mSid = null;
		if (mLogoutListener != null)
			answer(mLogoutListener, 0, "logout");
	}

	/**
	 * This only logs and draws no button, unlike the SDK, which adds its float button here.
	 */
	public void createFloatButton(Activity activity)
	{
		Log.i(TAG, "createFloatButton");
	}

	public void showFloatButton(Activity activity, double x, double y)
	{
		Log.i(TAG, "showFloatButton " + x + "," + y);
	}

	public void destoryFloatButton(Activity activity)
	{
		Log.i(TAG, "destoryFloatButton");
	}

	public void exitSDK(final Activity activity, final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCMissActivityException
	{
		check(listener);
		if (activity == null)
			throw new UCMissActivityException();
		if (!mInited)
		{
			answer(listener, -10, "not initialised");
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.callback(which == DialogInterface.BUTTON_POSITIVE ? -702 : -703, "exit");
					}
				};
				new AlertDialog.Builder(activity).setMessage("退出游戏?").setCancelable(false)
						.setPositiveButton("退出", click).setNegativeButton("继续游戏", click).show();
			}
		});
	}

	/**
	 * This shows no payment screen, unlike the SDK's pay, which takes the player through its
	 * payment pages. It answers at once: -10 before init, then 0 with an order once
	 * setPaidForTest(true) was called, and otherwise -500.
	 */
	public void pay(PaymentInfo info, UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException
	{
		check(listener);
		Log.i(TAG, "pay " + info);
		if (!mInited)
			answer(listener, -10, (OrderInfo) null);
		else if (sPaid)
			answer(listener, 0, new OrderInfo(UUID.randomUUID().toString(), info.getAmount(), 1, "stand-in"));
		else
			answer(listener, PAY_UNPAID, (OrderInfo) null);
	}

	public void submitExtendData(String type, JSONObject data)
	{
		Log.i(TAG, "submitExtendData " + type + " " + data);
	}
}
