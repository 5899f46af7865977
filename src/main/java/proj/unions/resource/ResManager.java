/*
 * Builds a message line and a yellow bar on the page's layout, then chains the update workers
 * through private callbacks. Each callback reads the code a worker reports and either starts the
 * next worker on a new thread or hands the result to mDone. The bar's width is the static fraction
 * times the static full length. showProgress posts its changes to the UI thread, so a worker
 * thread can call it.
 */
package proj.unions.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

/**
 * The update page: a message and a progress bar over the page's layout, and the update workers,
 * each on a thread of its own, one after another: DealOldRes, CheckAPKVersion (DownloadAPK and the
 * package installer when a newer APK is offered), CheckGameResVersion (DownloadGameRes when newer
 * resources are offered). Code 2 from a worker is a progress message.
 */
public class ResManager
{
	// 进度条: 已完成的比例, 满长(像素)
	public static float		mCountPercent		= 0;
	/**
	 * This is 1000 design pixels scaled to the screen, so 1500 on a 1920-wide screen.
	 */
	public static float		mImageTotalLength	= 0;

	private Activity		mActivity			= null;
	private TextView		mMessage			= null;
	private View			mBar				= null;
	private OnMyCallBack	mDone				= null;

	public ResManager(Activity activity, RelativeLayout layout)
	{
		this.mActivity = activity;
		SuperTools tools = SuperTools.getInstance();
		// Reset here because the static fraction outlives any earlier ResManager.
		mCountPercent = 0;
		mImageTotalLength = tools.toScreenWidth(1000);

		this.mMessage = new TextView(activity);
		this.mMessage.setTextColor(Color.WHITE);
		this.mMessage.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tools.getWidth(), tools.toScreenHeight(60));
		lp.topMargin = tools.toScreenHeight(560);
		layout.addView(this.mMessage, lp);

		this.mBar = new View(activity);
		this.mBar.setBackgroundColor(Color.YELLOW);
		lp = new RelativeLayout.LayoutParams(0, tools.toScreenHeight(20));
		// The bar starts 0 wide at design x 140, so at full length it ends at 1140, leaving 140 on
		// each side of the 1280 design width.
		lp.leftMargin = tools.toScreenWidth(140);
		lp.topMargin = tools.toScreenHeight(630);
		layout.addView(this.mBar, lp);
	}

	public void run(OnMyCallBack done)
	{
		this.mDone = done;
		// DealOldRes's code is not looked at; CheckAPKVersion always starts next.
		start(new DealOldRes(this.mActivity, new OnMyCallBack()
		{
			@Override
			public void onReceive(String msg, int code, JSONObject json)
			{
				start(new CheckAPKVersion(mActivity, mCheckAPK));
			}
		}));
	}

	private void start(Runnable worker)
	{
		new Thread(worker).start();
	}

	private OnMyCallBack mCheckAPK = new OnMyCallBack()
	{
		@Override
		public void onReceive(String msg, int code, JSONObject json)
		{
			// Code 1 means a newer APK is offered; any other code passes the answer's json on to
			// the resource check.
			if(code == 1)
				start(new DownloadAPK(mActivity, mDownloadAPK, json));
			else
				start(new CheckGameResVersion(mActivity, mCheckRes, json));
		}
	};

	private OnMyCallBack mDownloadAPK = new OnMyCallBack()
	{
		@Override
		public void onReceive(String msg, int code, JSONObject json)
		{
			// Code 1 hands over to the installer, and codes other than 2 and 1 end the chain;
			// neither calls mDone.
			if(code == 2)
			{
				showProgress(msg);
			}
			else if(code == 1)
			{
				// 安装新的apk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(json.optString("APKPath"))), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		}
	};

	private OnMyCallBack mCheckRes = new OnMyCallBack()
	{
		@Override
		public void onReceive(String msg, int code, JSONObject json)
		{
			if(code == 1)
				start(new DownloadGameRes(mActivity, mDownloadRes, json));
			else
				mDone.onReceive(msg, code, json);
		}
	};

	private OnMyCallBack mDownloadRes = new OnMyCallBack()
	{
		@Override
		public void onReceive(String msg, int code, JSONObject json)
		{
			if(code == 2)
				showProgress(msg);
			else
				mDone.onReceive(msg, code, json);
		}
	};

	private void showProgress(final String msg)
	{
		this.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mMessage.setText(msg);
				// With a fraction of 0.25 and a full length of 1500, the bar is 375 pixels;
				// requestLayout makes the changed width take effect.
				mBar.getLayoutParams().width = (int) (mCountPercent * mImageTotalLength);
				mBar.requestLayout();
			}
		});
	}
}
