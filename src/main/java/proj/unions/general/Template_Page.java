package proj.unions.general;

import android.widget.RelativeLayout;

import proj.unions.game.MainActivity;

/**
 * One page of MainActivity. onCreate runs on the UI thread each time the page is shown, with the
 * page's own layout, already cleared.
 */
public abstract class Template_Page
{
	public abstract void onCreate(MainActivity activity, RelativeLayout layout, OnMyCallBack callBack);
}
