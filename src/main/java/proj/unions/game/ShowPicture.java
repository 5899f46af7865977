/*
 * Splash page: it adds nothing to its layout, which holds only MainActivity's background, and 1.5
 * s after onCreate it asks MainActivity to switch to the resource-update page.
 */
package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

public class ShowPicture extends Template_Page
	{

		@Override
		public void onCreate(MainActivity _mainActivity, RelativeLayout _layout, OnMyCallBack _callBack) {
			SuperTools.delayAction(1500, new OnMyCallBack() {
				@Override
				public void onReceive(String arg0, int arg1, JSONObject arg2) {
					MainActivity.switchStatus(MainActivity.S_UpdateRes);
				}
			});
		}
	}
