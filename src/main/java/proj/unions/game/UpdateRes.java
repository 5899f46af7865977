package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;
import proj.unions.resource.ResManager;

/**
 * Runs the resource update, then switches to the game page whatever message or code ResManager reports.
 */
public class UpdateRes extends Template_Page {
	@Override
	public void onCreate(MainActivity activity, RelativeLayout container,
			OnMyCallBack onMyCallBack) {
		ResManager resManager = new ResManager(activity, container);
		resManager.run(new OnMyCallBack() {
			@Override
			public void onReceive(String msg, int code, JSONObject json) {
				MainActivity.switchStatus(MainActivity.S_Game);
			}
		});
	}
}
