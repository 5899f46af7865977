package proj.unions.general;

import org.json.JSONObject;

/**
 * The callback that pages, workers and delayed actions report through.
 */
public interface OnMyCallBack
{
	void onReceive(String msg, int code, JSONObject json);
}
