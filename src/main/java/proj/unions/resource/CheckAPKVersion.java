/*
 * Runs on a worker thread to ask the server whether a newer APK exists. run checks its inputs;
 * check deletes the APK saved under the current version code, builds the request URL and sends an
 * HTTP GET. On status 200, parse buffers the XML reply and pulls the update attributes and the
 * file URL into a JSONObject, and compare answers through the callback. A failed request, another
 * status or a parse error ends in an error dialog that shows the status code.
 */
package proj.unions.resource;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class CheckAPKVersion implements Runnable, RMConstDefine
{
	/**
	 * Used by compare to post the update answer to the UI thread.
	 */
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	
	public CheckAPKVersion(Activity activity, OnMyCallBack onMyCallBack)
	{
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
	}
	
	@Override
	public void run()
	{
		// With a null activity but a callback present, the callback gets "error" with code 0; if
		// the callback is null, nothing is reported.
		if(mActivity == null || mOnMyCallBack == null)
		{
			if(mOnMyCallBack != null)
				mOnMyCallBack.onReceive("error", 0, null);
			return;
		}
		
		check();
	}
	
	private void check()
	{
		// 先删除老的apk包
		String oldAPK = SuperTools.getInstance().getInstallAPKPath()+Integer.valueOf(SuperTools.getInstance().getVersionCode())+".apk";	
		SuperTools.getInstance().deleteFile(oldAPK);

		String address = PropertiesData.getInstance().getString("HOST_URL");
		String versionCode = SuperTools.getInstance().getVersionCode();
		String unionId = PropertiesData.getInstance().getString("UNION_ID");
		// The CHECK_APK_URL template is filled with host, version code and union id, in that
		// order.
		String url = PropertiesData.getInstance().getString("CHECK_APK_URL", address, versionCode, unionId);
		// Stays -1 when no response arrives, so the dialog then reads "Error:-1".
		int statusCode = -1;		
		try
		{
			HttpGet getMethod = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(getMethod);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200)
			{
				InputStream content = response.getEntity().getContent();
				try {
					parse(content);
					// The error dialog below is skipped only when parse and compare finish without
					// throwing.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Reached after any status other than 200, a network exception or a parse exception, e.g.
		// status 404 shows "... Error:404".
		SuperTools.getInstance().showErrorDialog(
				Text.getKey("Net"), 
				Text.getKey("Net_CallManager_ErrorNet")+" Error:"+statusCode);
	}

	private void parse (InputStream content) throws Exception {
		// 读取数据，直到读到末尾
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while (true) {
			int read = content.read(buffer);
			if (read == -1) break;
			outStream.write(buffer, 0, read);
		}
		buffer = outStream.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream
		                (buffer);
		final JSONObject json = new JSONObject();
		// 获得pull解析器对象
		XmlPullParser parser = Xml.newPullParser();
		// 指定解析的文件和编码格式
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType(); // 获得事件类型
		while (eventType != XmlPullParser.END_DOCUMENT) {
		    switch (eventType)
		    {
		    case XmlPullParser.START_DOCUMENT:
		        break;
		    case XmlPullParser.START_TAG:
		        // Integer.valueOf and Boolean.valueOf are applied to trimmed attribute text; a
		        // non-numeric version throws out of parse, and check then shows the error dialog.
		        if (parser.getName().equals("update")) {
		        	// 循环读取属性值
		        	int count = parser.getAttributeCount(); // 获得属性个数，即有多少个属性
		        	for (int i = 0; i < count; ++i) {
		        		String attrName = parser.getAttributeName(i);
		        		String value = parser.getAttributeValue(i).trim();
		        		if (attrName.equals("newestVersion")) {
		        			json.put("newestVersion", Integer.valueOf(value));
		        		}
		        		else if (attrName.equals("clientVersion")) {
		        			json.put("clientVersion", Integer.valueOf(value));
		        		}
		        		else if (attrName.equals("isUpdate")) {
		        			json.put("isUpdate", Boolean.valueOf(value));
		        		}
		        	}
		        }
		        else if (parser.getName().equals("file")) {
		        	// 循环读取属性值
		        	int count = parser.getAttributeCount(); // 获得属性个数，即有多少个属性
		        	for (int i = 0; i < count; ++i) {
		        		String attrName = parser.getAttributeName(i);
		        		String value = parser.getAttributeValue(i).trim();
		        		if (attrName.equals("type")) {
		        			if (value.equals("apk")) {
		        				
		        			} else if (value.equals("lib")) {
		        				
		        			}
		        			else if (value.equals("res")) {
		        				
		        			}
		        		}
		        		else if (attrName.equals("url")) {
		        			// Only the url attribute of a file tag is kept; if there are several
		        			// file tags, the last one wins.
		        			json.put("apkUrl", value);
		        		}
		        		else if (attrName.equals("dmp")) {
		        			
		        		}
		        		else if (attrName.equals("ver")) {
		        			
		        		}
		        	}
		        }
		        break;
		    case XmlPullParser.END_TAG:
		        break;
		    }
		    eventType = parser.next(); // 一个节点一个节点地遍历
		}
		compare(json); 
	}
	
	private void compare(final JSONObject json) {
		try {
			// With both keys present, the callback fires with code 1 (on the UI thread) if the
			// current version is below newestVersion and isUpdate is true, else with code 0, so
			// that the update goes on.
			if ((!json.isNull("apkUrl")) && (!json.isNull("isUpdate")))
			{
				int curClientVersion = Integer.valueOf(SuperTools.getInstance().getVersionCode());
				// getInt throws JSONException when newestVersion is absent; that exception is only
				// printed below, and the callback is not called.
				int newestVersion = json.getInt("newestVersion");		
				boolean needUpdate = json.getBoolean("isUpdate");
				// Example: current version 12, newestVersion 13 and isUpdate true give code 1;
				// newestVersion 12 gives code 0.
				if ((curClientVersion < newestVersion) && (needUpdate))
				{
					// Code 1 is posted to the UI thread, while code 0 is delivered on the thread
					// that is running this Runnable.
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mOnMyCallBack.onReceive("yes", 1, json);
						}
					});			
				}
				else
					mOnMyCallBack.onReceive("yes", 0, json);
			}
			else
			{
				mOnMyCallBack.onReceive("yes", 0, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
