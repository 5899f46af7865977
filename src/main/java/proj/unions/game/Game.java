package proj.unions.game;

import android.widget.RelativeLayout;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;

/**
 * Game page: MainActivity has already laid the engine view beneath it; the page shows the login
 * screen on top.
 */
public class Game extends Template_Page
{
	@Override
	public void onCreate(MainActivity activity, RelativeLayout layout, OnMyCallBack callBack)
	{
		if (ThirdLogin.isThirdLogin)
			ThirdLogin.create(layout);
	}
}
