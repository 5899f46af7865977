/*
 * Hosts the Cocos2d-x game and moves between three pages: a splash picture, a resource update and
 * the game. Each page pairs a Template_Page with its own RelativeLayout, stacked on one root
 * layout. Other classes ask for a page through switchStatus, which posts a message so that
 * setStatus runs on the main thread, schedules removal of an earlier page's layout and builds the
 * new one. onCreate also starts the Testin agent and, after a delay, UCGameSdk initialisation,
 * whose success leads into ThirdLogin's SDK login. The back key runs the SDK exit flow.
 */
package proj.unions.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import com.testin.agent.TestinAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

public class MainActivity extends Cocos2dxActivity
	{
		/**
		 * Set in onCreate; every static helper here dereferences it, so calling one before the
		 * activity is created throws NullPointerException.
		 */
		protected static MainActivity		mActivity			= null;
		private static RelativeLayout		mRelativeLayout		= null;
		
		/**
		 * Bound to the main looper in onCreate and stays null until then; init and login callbacks
		 * post work through it so that it runs on the UI thread.
		 */
		public static Handler	handler =	null;
		public static String	gAccount	= "";
		public static String	gPassword	= "888888";
		
		/**
		 * Stops repeated back presses from starting the SDK exit flow more than once; the -703
		 * exit result clears it.
		 */
		private static boolean				isExiting			= false;
		
		
		// ///////////////////////////////
		// Game Data
		// ///////////////////////////////
		public final static int	S_ShowPic	= 1;
		public final static int	S_UpdateRes	= 2;
		public final static int	S_Game		= 3;
		
		private int				mWidth		= 0;
		private int				mHeight		= 0;
		/**
		 * -1 means no page yet; getPageData returns null for it, so the first switches remove
		 * nothing.
		 */
		private int				mLastPageIndex	= -1;
		private int				mCurPageIndex	= -1;
		
		
		/**
		 * Binds a page index to its logic object, a layout created on the first visit and a
		 * background asset name; an empty name means no background.
		 */
		private class PageData {
			Template_Page pageClass;	// 逻辑类
			RelativeLayout pageLayout;	// 布景
			String pageBG;	// 背景
			int pageIndex;
			
			PageData(int _pageIndex, Template_Page _pageClass, String _pageBG){
				pageIndex = _pageIndex;
				pageClass = _pageClass;
				pageLayout = null;
				pageBG = _pageBG;
			}
		}
		/**
		 * Each page object is built once with the activity, so returning to a page reuses the same
		 * Template_Page instance and layout.
		 */
		private PageData[] mPageDatas = new PageData[]{
				new PageData(S_ShowPic, new ShowPicture(), "bg_reg.png"),
				new PageData(S_UpdateRes, new UpdateRes(), "bg.png"),
				new PageData(S_Game, new Game(), "")
		};
		
		
		/**
		 * The layout removed is the one in mLastPageIndex before the indices shift: from -1/-1,
		 * switching to 1 and then 2 removes nothing, and switching on to 3 removes page 1's
		 * layout. An unknown index still triggers that removal but leaves both indices unchanged.
		 */
		private void setStatus(int _index) {
			PageData preData = getPageData(mLastPageIndex);
			if (preData != null) {
				removeLastView(preData);
			}
			PageData data = getPageData(_index);
			if (data != null) {
				mLastPageIndex = mCurPageIndex;
				mCurPageIndex = _index;
				
				// 创建OpenGL
				if (data.pageIndex == S_Game) {
					// Only on entering the game page does the Cocos2d-x setup run and the root
					// layout go to addViewToFrameLayout, before the page's own layout and
					// background are attached.
					continuteOnCreate();
					addViewToFrameLayout(mRelativeLayout);
				}
				
				// 添加新的布景
				addCurView(data);
				// 添加新的背景图
				addPageBG(data);
				// 执行新的逻辑
				data.pageClass.onCreate(mActivity, data.pageLayout, mOnMyCallBack);
			}
		}
		
		/**
		 * Searches by index, not by array position; returns null for -1 or any index missing from
		 * the table.
		 */
		private PageData getPageData(int index) {
			for (int i = 0; i < mPageDatas.length; ++i) {
				if (index == mPageDatas[i].pageIndex) {
					return mPageDatas[i];
				}
			}
			return null;
		}
		
		
		private void addCurView(PageData data) {
			// The layout is kept across visits; removeAllViews drops children from an earlier
			// visit, such as the old background, before it is attached again.
			if (data.pageLayout == null) {
				data.pageLayout = new RelativeLayout(mActivity);
			}
			data.pageLayout.removeAllViews();
			mRelativeLayout.addView(data.pageLayout, new ViewGroup.LayoutParams(mWidth, mHeight));
		}
		
		/**
		 * Removal waits 500 ms and is then posted to the UI thread, so the outgoing layout stays
		 * briefly beneath the newly added one.
		 */
		private void removeLastView(final PageData data) {
			if (data.pageLayout != null) {
				SuperTools.delayAction(500, new OnMyCallBack() {
					@Override
					public void onReceive(String arg0, int arg1, JSONObject arg2) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mRelativeLayout.removeView(data.pageLayout);
							}
						});
					}
				});
			}
		}
		
		
		private void addPageBG(PageData data) {
			// Runs before the page's onCreate, so the background is the layout's first child and
			// page content drawn later sits above it.
			if (data != null && data.pageLayout != null && !data.pageBG.equals("")) {
				GameView bg = new GameView(mActivity, null, new String[] {data.pageBG});
				data.pageLayout.addView(bg, new ViewGroup.LayoutParams(mWidth, mHeight));
			}
		}
		
		/**
		 * 切换窗口，异步。
		 * @param status
		 */
		public static void switchStatus(int status) {
			// The message (what 1001, page index in arg1) goes to mHandler, which belongs to the
			// main thread, so setStatus runs there later whatever thread calls this.
			mActivity.mHandler.obtainMessage(1001, status, -1).sendToTarget();
		}
		
		
		public static int getCurPageIndex() {
			return mActivity.mCurPageIndex;
		}
		
		public static RelativeLayout getCurLayout() {
			PageData data = mActivity.getPageData(mActivity.mCurPageIndex);
			if (data != null) {
				return data.pageLayout;
			}
			return null;
		}
		
		
		public static void exitGame(){
			// Further calls do nothing until the exit flow resets isExiting.
			if (!isExiting) {
				isExiting = true;
				ucSdkExit();
			}
		}
		public static void closeOverUi(){
			mActivity.closeOverUI();
		}
		
		
		
		public static void ucSdkInit() {
			try {
				// The dialog cannot be cancelled and is dismissed only in the init callback, so
				// the UI stays blocked until the SDK answers.
				final ProgressDialog dialog = ProgressDialog.show(mActivity, "", "正在初始化", true);
				dialog.setCancelable(false);
				GameParamInfo gpi = new GameParamInfo();
				gpi.setCpId(UCSdkConfig.cpId);
				gpi.setGameId(UCSdkConfig.gameId);
				gpi.setServerId(UCSdkConfig.serverId);
				gpi.setEnablePayHistory(true);
				gpi.setEnableUserChange(false);
				gpi.setOrientation(UCOrientation.LANDSCAPE);
				UCGameSdk.defaultSdk().initSdk(mActivity, UCLogLevel.DEBUG,
						UCSdkConfig.debugMode, gpi,
						new UCCallbackListener<String>() {
					@Override
					public void callback(int code, String msg) {
						dialog.dismiss();
						Log.e("UCGameSdk", "UCGameSdk初始化接口返回数据 msg:" + msg
								+ ",code:" + code + ",debug:"
										+ UCSdkConfig.debugMode + "\n");
						// Code 0 registers logoutListener and then posts the login; -100 calls
						// ucSdkInit again with a new dialog and no retry limit; other codes only
						// log.
						switch (code) {
						case 0:
							try {
								UCGameSdk.defaultSdk().setLogoutNotifyListener(logoutListener);
							} catch (UCCallbackListenerNullException e) {
								e.printStackTrace();
							}
							
							handler.post(new Runnable() {
								@Override
								public void run() {
									ThirdLogin.ucSdkLogin();
								}
							});
							break;
							
						case -100:
							// 初始化失败
							L.d("初始化失败");
							ucSdkInit();
							break;
						default:
							break;
						}
					}
				});
			} catch (UCCallbackListenerNullException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

		// /////////////////////////////////////
		// 事件回调
		// /////////////////////////////////////
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Must be set before setStatus, which builds views with it.
			mActivity = this;
			mWidth = SuperTools.getInstance().getWidth();
			mHeight = SuperTools.getInstance().getHeight();
			
			// base
			mRelativeLayout = new RelativeLayout(mActivity);
			mActivity.setContentView(mRelativeLayout, new ViewGroup.LayoutParams(mWidth, mHeight));
			setStatus(S_ShowPic);
			
			handler = new Handler(Looper.getMainLooper());
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// init testin
			String appkey = "";
			int channelId = 0;
			try {
				ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				// A missing key gives a null app key or a channel of 0; the channel is passed on
				// as a decimal string.
				appkey = appInfo.metaData.getString("TESTIN_APPKEY");
				channelId = appInfo.metaData.getInt("TESTIN_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			TestinAgent.init(this, appkey, "" + channelId);
			TestinAgent.setLocalDebug(true);
			
			// init ucsdk
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// SDK init starts 15 s after launch, handed to the UI thread, since its
						// progress dialog needs a Looper. An interrupt during the wait skips init
						// altogether.
						Thread.sleep(15000);
						handler.post(new Runnable() {
							@Override
							public void run() {
								ucSdkInit();
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
		}
		
		/**
		 * Each status has its own if: -10 re-runs initialisation, 0 removes the float button and
		 * starts a new login, -2 calls logout, and other codes are only logged.
		 */
		public static UCCallbackListener<String> logoutListener = new UCCallbackListener<String>() {
			@Override
			public void callback(int statuscode, String msg) {
				String tips = "游戏接收到用户退出通知。"+ msg + statuscode;
				Log.e("UCGameSdk", tips);
				if(statuscode==-10){
					ucSdkInit();
				}
				if(statuscode==-11){
					L.d("===========未登录成功");
				}
				// 注销账号成功
				if(statuscode==0){
					UCGameSdk.defaultSdk().destoryFloatButton(mActivity);
					ThirdLogin.ucSdkLogin();
					Log.e("UCGameSdk", "注销成功");
				}
				if(statuscode==-2){
					ThirdLogin.ucSdkLogout();
				}
			}
		};
		


		public void onStart() {
			super.onStart();
			L.d("===========Main=onStart");
		}

		protected void onRestart() {
			super.onRestart();
			L.d("===========Main=onRestart");
		}

		public void onStop() {
			super.onStop();
			L.d("===========Main=onStop");
		}

		protected void onPause() {
			super.onPause();
			L.d("===========Main=onPause");
		}

		protected void onResume() {
			super.onResume();
			L.d("===========Main=onResume");
		}

		protected void onDestroy() {
			super.onDestroy();
			
			L.d("===========Main=onDestroy");
		}

		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			L.d("===========Main=onNewIntent");
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The event still reaches super.onKeyDown, so the superclass's default back
				// handling also runs.
				exitGame();
			}
			return super.onKeyDown(keyCode, event);

		}

		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			L.d("===========Main=onActivityResult");
		}
		protected void onReceiveHomeKeyEvent(String reason) {
			super.onReceiveHomeKeyEvent(reason);
			if (reason == null || reason.isEmpty()) {
				return;
			}
			if (reason.equals(SYSTEM_HOME_KEY)) {
				// watch:"Home" Key down

			} else if (reason.equals(SYSTEM_HOME_KEY_LONG)) {

				// watch:"Home" Key long down
			}
		}
		
		public static void ucSdkExit() {
			try {
				// Result -702 removes the float button, finishes, opens the home screen and kills
				// the process; -703 clears isExiting so back can start the flow again; -10 only
				// finishes the activity.
				UCGameSdk.defaultSdk().exitSDK(mActivity,
						new UCCallbackListener<String>() {
					@Override
					public void callback(int statuscode, String data) {
						switch (statuscode) {
						case -702:
							// 退出SDK，返回游戏主页或启动页
							UCGameSdk.defaultSdk().destoryFloatButton(mActivity);
							mActivity.finish();
							Intent intent = new Intent(Intent.ACTION_MAIN);
					        intent.addCategory(Intent.CATEGORY_HOME);
					        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        mActivity.startActivity(intent);
							android.os.Process.killProcess(android.os.Process.myPid());
						case -703:
							// 继续游戏
							isExiting = false;
							break;
						case -10:
							// 没有初始化
							mActivity.finish();
							break;
						default:
							break;
						}
					}
				});

			} catch (UCCallbackListenerNullException e) {
				e.printStackTrace();
			} catch (UCMissActivityException e) {
				e.printStackTrace();
			}
		}
		public static void ucSdkDestoryFloatButton() {
			try{
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UCGameSdk.defaultSdk().destoryFloatButton(mActivity);
					}
				});
			}catch(Exception e){
			}
		}
		
		
		
		
		// ///////////////////////////////
		// 接口函数
		// ///////////////////////////////
		private OnMyCallBack mOnMyCallBack = new OnMyCallBack() {
			// Passed to every page's onCreate and ignores all results, so pages change state
			// through switchStatus instead.
			@Override
			public void onReceive(String _action, int _result, JSONObject _info) {
			}
		};
		
		/** * 消息机制 */
		private Handler mHandler = new Handler() {
			// Overriding dispatchMessage sends every message straight to this switch, so Runnables
			// posted to mHandler would never run; only what 1001 is acted on.
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					// 切换窗口状态
					setStatus(msg.arg1);
					break;
					
				default:
					break;
				}
			}
		};
	}
