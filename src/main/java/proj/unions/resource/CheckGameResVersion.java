/*
 * Runs on a worker thread to decide whether the native library and the game resources need
 * updating. run first calls checkAssetLibAndRes, which unpacks a bundled library from assets when
 * needed and records versions in the local files "clientVersion_lib" and "clientVersion_res". Its
 * errors are printed and do not stop the run. check then sends both stored versions to the server,
 * parse turns the XML reply into a JSONObject, and compare sets a flag for each part and reports
 * through the callback. Callback codes: -1 for a failed request or parse, "no" with -1 when both
 * parts are current, 1 on the UI thread when one or both need an update, and 0 when keys are
 * missing or JSON access fails.
 */
package proj.unions.resource;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

public class CheckGameResVersion implements Runnable, RMConstDefine
{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	/**
	 * Static, so each new instance overwrites it with the download path plus "versions.txt", and
	 * every instance sees the latest value.
	 */
	private static String MD5FileName = null;
	
	public CheckGameResVersion(Activity activity, OnMyCallBack onMyCallBack, JSONObject json)
	{
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
		
		MD5FileName = SuperTools.getInstance().getDownloadResPath()+"versions.txt";
	}
	
	@Override
	public void run()
	{
		if(mActivity == null || mOnMyCallBack == null)
		{
			if(mOnMyCallBack != null)
				mOnMyCallBack.onReceive("error", 0, null);
			return;
		}
		
		try {
			// Runs before check, so versions written from the assets are already in the local
			// files when the request is built.
			checkAssetLibAndRes();
			
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		check();
	}
	
	private void check()
	{
		String address = PropertiesData.getInstance().getString("HOST_URL");
		String versionCode = SuperTools.getInstance().getVersionCode();
		String unionId = PropertiesData.getInstance().getString("UNION_ID");
		String temp_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");
		String temp_res = SuperTools.getInstance().readLocalFile("clientVersion_res");
		// An empty stored version is sent as "-1", e.g. with no recorded lib version the URL
		// carries -1 for lib.
		if(temp_lib.equals("")) temp_lib = "-1";
		if(temp_res.equals("")) temp_res = "-1";
		// The CHECK_RES_URL template is filled with host, lib version, res version and union id,
		// in that order.
		String url = PropertiesData.getInstance().getString("CHECK_RES_URL", address, temp_lib, temp_res, unionId);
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
					parse (content);
					// Returning here skips the failure report below; compare has already answered
					// the callback.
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
		
		L.d("网络连接异常，请联系管理员! " + "Error:"+statusCode);
		// Reached after a status other than 200, a network exception or any exception from parse,
		// and reports code -1 with a null json.
		mOnMyCallBack.onReceive("yes", -1, null);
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
		JSONObject json = new JSONObject();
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
		        if (parser.getName().equals("update")) {
		        	// 循环读取属性值
		        	int count = parser.getAttributeCount(); // 获得属性个数，即有多少个属性
		        	for (int i = 0; i < count; ++i) {
		        		String attrName = parser.getAttributeName(i);
		        		String value = parser.getAttributeValue(i).trim();
		        		if (attrName.equals("newestVersion")) {
		        			// The attribute holds "lib,res", e.g. "5,7" gives newestVersion_lib 5
		        			// and newestVersion_res 7; without a comma, data[1] throws and check
		        			// reports -1.
		        			String[] data = value.split(",");
		        			json.put("newestVersion_lib", Integer.valueOf(data[0]));
		        			json.put("newestVersion_res", Integer.valueOf(data[1]));
		        		}
		        		else if (attrName.equals("clientVersion")) {
		        		}
		        		else if (attrName.equals("needUpdate")) {
		        			json.put("needUpdate", Boolean.valueOf(value));
		        		} 
		        		else if (attrName.equals("cdn")) {
		        			// The cdn attribute is stored as cdnUrl, which compare requires.
		        			json.put("cdnUrl", value);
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
		        			// The file tag's url is stored as soUrl; with several file tags, the
		        			// last one wins.
		        			json.put("soUrl", value);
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
			// All three keys and both newest versions are required. Otherwise "yes" with code 0 is
			// reported on the calling thread.
			if ((!json.isNull("cdnUrl")) && (!json.isNull("soUrl")) && (!json.isNull("needUpdate")))
			{
				String temp_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");
				String temp_res = SuperTools.getInstance().readLocalFile("clientVersion_res");
				
				// A stored value for which getStringType does not return 0 is discarded, the same
				// as nothing stored.
				if(SuperTools.getStringType(temp_lib) != 0)
					temp_lib = "";

				if(SuperTools.getStringType(temp_res) != 0)
					temp_res = "";

				int curClientVersion_lib;
				if(temp_lib.equals(""))
					curClientVersion_lib = 1509161500;
				else{
					curClientVersion_lib = Integer.valueOf(temp_lib);
				}
				final boolean needUpdate_lib;
				
				int curClientVersion_res;
				if(temp_res.equals(""))
					curClientVersion_res = 1509161500;
				else{
					curClientVersion_res = Integer.valueOf(temp_res);
				}
				final boolean needUpdate_res;
				
				// A missing newest version throws JSONException, which the catch below turns into
				// "yes" with code 0.
				int newestVersion_lib  = json.getInt("newestVersion_lib");
				int newestVersion_res = json.getInt("newestVersion_res");		
				final boolean needUpdate = json.getBoolean("needUpdate");
				// Example: stored lib 3 and newest 5 set needUpdate_lib true, while equal values
				// set it false; res is compared the same way.
				if(curClientVersion_lib < newestVersion_lib)
					needUpdate_lib = true;
				else
					needUpdate_lib = false;
				// Both flags are written into the json passed to the callback, so the receiver can
				// tell which part to fetch.
				json.put("needUpdate_lib", needUpdate_lib);
				if(curClientVersion_res < newestVersion_res)
					needUpdate_res = true;
				else
					needUpdate_res = false;
				json.put("needUpdate_res", needUpdate_res);
				if ((!needUpdate_lib) && (!needUpdate_res))
					mOnMyCallBack.onReceive("no", -1, json);
				else
				{
					// Only the update answer is posted to the UI thread; the "no" answer above
					// runs on the calling thread.
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mOnMyCallBack.onReceive("yes", 1, json);
						}
					});	
				}
			}
			else
			{
				mOnMyCallBack.onReceive("yes", 0, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mOnMyCallBack.onReceive("yes", 0, json);
		}
	}
	
	private void checkAssetLibAndRes() throws IOException, PackageManager.NameNotFoundException {
		// The manifest meta-data entry "android.app.lib_name" supplies the library base name, and
		// the expected file is the system path plus "lib" plus that name plus ".so".
		ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA); 
		Bundle bundle = ai.metaData;	
		String libName = SuperTools.getInstance().getSystemPath()+"lib"+bundle.getString("android.app.lib_name")+".so";      
		String temp_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");
		if(SuperTools.getStringType(temp_lib) != 0)
			temp_lib = "";
		
		int curClientVersion_lib;
		if(temp_lib.equals(""))
			curClientVersion_lib = 1509161500;
		else{
			curClientVersion_lib = Integer.valueOf(temp_lib);
		}
		L.d("=======curClientVersion_lib:"+curClientVersion_lib);
		
		// 监测Assets目录下的lib是否存在，若存在,则复制到指定目录
		String[] fl = mActivity.getAssets().list("");
		for(String fileName : fl)
		{
			// Exactly 13 characters means "lib" followed by ten; substring(3) takes those ten as
			// the bundled library version.
			if(fileName.startsWith("lib") && (fileName.length() == 13))
			{
				L.d("=======what the fuck lib? fileName:"+fileName);
				// When the .so is missing, the bundled zip is always unpacked; when it exists, it
				// is unpacked only if the asset version is numeric and greater than the stored
				// one.
				if(!SuperTools.getInstance().isExistFile(libName))
				{
					String libVersion = fileName.substring(3);
					// The zip sits inside the versioned asset folder as "lib<name>.zip".
					String targetFile = fileName+"/" + "lib"+bundle.getString("android.app.lib_name")+".zip";

					InputStream is = mActivity.getAssets().open(targetFile);
					
					if(unzipFile(is,SuperTools.getInstance().getSystemPath())){
						// The stored lib version is updated only when unzipFile returns true.
						SuperTools.getInstance().writeLocalFile("clientVersion_lib",libVersion);
					}
					is.close();
				}
				else
				{
					String libVersion = fileName.substring(3);
					if(SuperTools.getStringType(libVersion) == 0){
						int tempLib = Integer.valueOf(libVersion);
						if(curClientVersion_lib < tempLib){
							//覆盖安装
							String targetFile = fileName+"/" + "lib"+bundle.getString("android.app.lib_name")+".zip";
							InputStream is = mActivity.getAssets().open(targetFile);
							if(unzipFile(is,SuperTools.getInstance().getSystemPath())){
								SuperTools.getInstance().writeLocalFile("clientVersion_lib",libVersion);
							}
							is.close();
						}
					}
				}
			}
			else if(fileName.startsWith("res"))
			{
				L.d("=======what the fuck res? fileName:"+fileName);
				String resVersion = fileName.substring(3);
				String ret = SuperTools.getInstance().readLocalFile("clientVersion_res");
				if(ret.equals(""))
					SuperTools.getInstance().writeLocalFile("clientVersion_res",resVersion);
			}
		}
	}
	
	// 解压文件
	public static boolean unzipFile(InputStream stream, String tpFilePath) {
		// Stays false unless the first entry has been copied out completely, and is returned as
		// the success flag.
		boolean result = false;
        try {
            ZipEntry zipEntry;
            ZipInputStream inZip = new ZipInputStream(stream);
            // Only the first entry of the archive is extracted, and its name is used relative to
            // tpFilePath.
            zipEntry = inZip.getNextEntry();
            String targetFileName,TargetFileName_tp;
            targetFileName = tpFilePath + zipEntry.getName();
            // The data is written to a "_tp" file first, so an existing target is touched only by
            // the rename after the copy finishes.
            TargetFileName_tp = tpFilePath + zipEntry.getName() + "_tp";
            File tpTargetFileName = new File(TargetFileName_tp);
            // A leftover temp file from an earlier run is removed before writing.
            if (tpTargetFileName.exists()) {
            	tpTargetFileName.delete();
            }            
            byte[] buffer = new byte[1024 * 10];
            try
            {
                FileOutputStream out = new FileOutputStream(TargetFileName_tp);
                int len;
                while ((len = inZip.read(buffer)) != -1) {
                	out.write(buffer, 0, len);

                    out.flush();
                }
                out.close();
                File oldf = new File(TargetFileName_tp);  
                File newf = new File(targetFileName); 
                // Moves the finished temp file onto the target name; result is set right after
                // this call.
                oldf.renameTo(newf);
                result = true;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
	}
}
