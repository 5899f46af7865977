/*
 * Stand-in for the game engine's activity (its Java part), which can't be had here: there is no
 * OpenGL and no C++ game; a plain view stands for the GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity
{
	public static final String SYSTEM_HOME_KEY = "homekey";
	public static final String SYSTEM_HOME_KEY_LONG = "recentapps";

	private static Context sContext = null;
	private FrameLayout mFrameLayout = null;
	private ViewGroup mOverUI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext()
	{
		return sContext;
	}

	/** Sets up the engine's frame, once, with the view that stands for the GL view. */
	public void continuteOnCreate()
	{
		if (mFrameLayout == null)
		{
			mFrameLayout = new FrameLayout(this);
			mFrameLayout.addView(new View(this));
			setContentView(mFrameLayout);
		}
	}

	/** Lays the given layout over the GL view. */
	public void addViewToFrameLayout(ViewGroup view)
	{
		mOverUI = view;
		if (view.getParent() != mFrameLayout)
			mFrameLayout.addView(view);
	}

	/** Takes the overlay away, so that the game shows. */
	public void closeOverUI()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mFrameLayout.removeView(mOverUI);
			}
		});
	}

	protected void onReceiveHomeKeyEvent(String reason)
	{
	}
}
