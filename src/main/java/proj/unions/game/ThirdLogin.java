/*
 * Draws a login screen and runs login through UCGameSdk. An instance puts a background and a login
 * button, placed from a 1280×720 design, onto a page layout; the button and the static from* entry
 * points call ucSdkLogin, which starts the SDK login on the UI thread. On success the SDK session
 * id reaches entryGame, and the SDK float button is created and shown. entryGame either switches
 * MainActivity to the game page or, when already there, clears the layout and passes the token to
 * CPPManager.
 */
package proj.unions.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.callback.GameUserLoginResult;
import cn.uc.gamesdk.callback.IGameUserLogin;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.open.UCCallbackListener;

import java.io.IOException;
import java.io.InputStream;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

/**
 * 第三方登陆
 */
public class ThirdLogin
	{
		public final static boolean	isThirdLogin = true;
		
		private static String			loginParameter	= "";
		/**
		 * Set only by the constructor, so ucSdkLogin and the float-button helpers need a
		 * ThirdLogin to exist first; otherwise runOnUiThread throws NullPointerException.
		 */
		private static Activity			mActivity		= null;

		public static boolean			isCanLogin			= true;
		public static boolean			isRecvServerList	= false;
		
		/**
		 * Written by the login callback from getSid and read by the Runnable that calls entryGame.
		 */
		public static String sid = null;
		
		
		
		private RelativeLayout mRelativeLayout = null;
		
		private ThirdLogin(final RelativeLayout _layout){
			L.d("=======call ThirdLogin");
			this.mRelativeLayout = _layout;
			mActivity = SuperTools.getInstance().getCurActivity();
			setWidget();
		}
		private void setWidget() {
			final int w = SuperTools.getInstance().getWidth();
			final int h = SuperTools.getInstance().getHeight();
			// Scale factors against the 1280×720 design: a 1920-wide screen gives wScale 1.5, so
			// the button's factors are 0.95 × 1.5 = 1.425 on both axes, keeping its aspect.
			final float wScale = w / 1280f;
			final float hScale = h / 720f;
			
			try {
				// An IOException on either asset skips the rest, so a missing button image leaves
				// only the background on the layout.
				InputStream inputStream = mActivity.getAssets().open("loginBg.png");
				Bitmap loginBgBM = GameView.getNewBitmap(BitmapFactory.decodeStream(inputStream));
				ImageView loginBg = new ImageView(mActivity);
				loginBg.setImageBitmap(loginBgBM);
				mRelativeLayout.addView(loginBg, new ViewGroup.LayoutParams( w, h));
				inputStream.reset();
				inputStream.close();
				
				InputStream btnStream = mActivity.getAssets().open("loginBtn.png");
				Bitmap loginBtnBM = GameView.getNewBitmap(BitmapFactory.decodeStream(btnStream), 0.95f*wScale, 0.95f*wScale);
				btnStream.close();
				int loginBtnLen = loginBtnBM.getWidth();
				ImageView loginBtn = new ImageView(mActivity);
				loginBtn.setImageBitmap(loginBtnBM);
				mRelativeLayout.addView(loginBtn, new ViewGroup.LayoutParams(loginBtnBM.getWidth(), loginBtnBM.getHeight()));
				// Subtracting half the scaled width centres the button on design x 640; its top
				// edge sits at design y 576.
				loginBtn.setX(toScreenWidth(640) - loginBtnLen/2);
				loginBtn.setY(toScreenHeight(576));
				loginBtn.setOnClickListener(btn_Login);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		public int toScreenWidth(int designWidth){
			return SuperTools.getInstance().toScreenWidth(designWidth);
		}
		public int toScreenHeight(int designHeight){
			return SuperTools.getInstance().toScreenHeight(designHeight);
		}
		
		/**
		 * The constructor adds views right away, so each call stacks another background and button
		 * on the layout.
		 */
		public static ThirdLogin create(RelativeLayout _layout){
			L.d("=======call create");
			return new ThirdLogin(_layout);
		}
		
		private View.OnClickListener btn_Login = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.d("yep, I'am loginBtn !");
				ThirdLogin.this.run();
			}
		};
		
		public void run()
		{
			L.d("=======call login");
			ucSdkLogin();
		}

		public static void fromOpenLoginUI(boolean enable) {
			// Builds the login screen on the current page's layout and starts SDK login at once.
			create(MainActivity.getCurLayout()).run();
		}

		public static void fromClickLoginBtn() {
			ucSdkLogin();
		}

		public static void fromCloseLoginUI() {
			// Clears every view on the current page's layout, not only the login widgets.
			MainActivity.getCurLayout().removeAllViews();
		}
		
		public static void fromLoginStatus(boolean bLoginOK) {
			L.d("==========LoginStatus:" + bLoginOK);
			// Only a failed login redraws the login screen and retries; success does nothing here.
			if (!bLoginOK)
			{
				create(MainActivity.getCurLayout()).run();
			}
			
		}
		public static void entryGame(String token) {
			L.d("===========entryGame");
			
			// The token reaches CPPManager only when the game page is already current; otherwise
			// this call only requests the asynchronous switch and leaves the token in
			// loginParameter.
			loginParameter = token;
			if (MainActivity.getCurPageIndex() != MainActivity.S_Game) {
				MainActivity.switchStatus(MainActivity.S_Game);
			} else {
				MainActivity.getCurLayout().removeAllViews();
				Toast.makeText(SuperTools.getInstance().getCurActivity(), Text.getKey("Local_EntryGame"), Toast.LENGTH_LONG).show();
				CPPManager.getInstance().noticeLoginGame(loginParameter);
			}
		}
		
		
		
		
		static String verifyGameUser(String account, String password)
		{
			String sid = "";
			if ( account.equals(password) )
				sid = "SID_PLACEHOLDER";
			return sid;
		}
		
		
		public static void ucSdkLogin() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean gameAccountEnable = false;
					try {
						String gameAccountTitle = "松鼠大战";
						UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
							@Override
							public void callback(int code, String msg) {
								Log.e("UCGameSdk", "UCGameSdk登录接口返回数据:code=" + code + ",msg=" + msg);
								// Code 0 stores the SDK sid and posts entryGame to the main
								// handler; -10 re-runs MainActivity's initialisation; other codes
								// are only logged.
								if (code == 0) {
									sid = UCGameSdk.defaultSdk().getSid();

									MainActivity.handler.post(new Runnable() {
										@Override
										public void run() {
											entryGame(sid);
										}
									});
									
									// Both helpers post to the UI thread in this order, so the
									// button is created before it is shown.
									ucSdkCreateFloatButton();
									ucSdkShowFloatButton();
								}
								if(code==-10){
									MainActivity.ucSdkInit();
								}
							}

						};

						if (gameAccountEnable) {
							/**
							 * 实现一个IGameUserLogin接口
							 */
							IGameUserLogin gameUserLoginHook = new IGameUserLogin() {
								@Override
								public GameUserLoginResult process(String acct,
										String pass) {
									GameUserLoginResult galr = new GameUserLoginResult();
									String sid = verifyGameUser(acct, pass);
									// A non-empty sid reports result 0 with that sid; anything
									// else reports -201 with an empty sid.
									if (sid != null && sid != ""
											&& sid.length() > 0) {
										// 验证成功
										galr.setLoginResult(0);
										galr.setSid(sid);
									} else {
										// 验证失败
										galr.setLoginResult(-201);
										galr.setSid("");
									}
									return galr;
								}
							};
							UCGameSdk.defaultSdk().login(
									loginCallbackListener, gameUserLoginHook,
									gameAccountTitle);
						} else {
							UCGameSdk.defaultSdk().login(loginCallbackListener);
						}

					} catch (UCCallbackListenerNullException e) {
						e.printStackTrace();
					}

				}
			});
		}
		
		public static void ucSdkLogout() {
			UCGameSdk.defaultSdk().logout();
		}
		public static void ucSdkCreateFloatButton(){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UCGameSdk.defaultSdk().createFloatButton(mActivity);
				}
			});
		}
		public static void ucSdkShowFloatButton(){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UCGameSdk.defaultSdk().showFloatButton(mActivity, 100.0, 50.0);
				}
			});
		}
	}
