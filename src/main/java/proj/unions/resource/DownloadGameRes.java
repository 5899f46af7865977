/*
 * Runs a resource update on its own thread when the server JSON says one is needed. It downloads
 * the remote versions list to a temporary file and compares each "name,md5" line with the local
 * list, taken from storage or, failing that, from the app assets. Every changed file is fetched
 * from the CDN as a zip, and the zips are then unpacked in place. Finally the temporary list
 * replaces the local one and the new version number is stored. The static queues carry entries
 * from comparison to download to unzip, and a shared ticker thread reports progress text through
 * the callback with code 2 until it is stopped.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class DownloadGameRes implements Runnable, RMConstDefine {

	/**
	 * One entry of a versions list, filled in stages: name and md5 at parse time, paths during
	 * download, and the two counters that limit retries to more than 10 failures.
	 */
	public class FileData {
		String name; // 相对路径,对应的文件的名字
		String md5;
		boolean isNeedDownload;
		int downloadCount;
		int unzipCount;
		String fullName; // 下载后存本地的完整路径名字
		String zipName; // 下载的 zip 文件在本地的完整路径名字
		String extensions; // 扩展名
	}

	/**
	 * Local list name; Versions_tp holds the freshly downloaded list until coverVersion renames it
	 * over this one.
	 */
	private static final String				Versions = "versions.txt";
	private static final String				Versions_tp = "versions_tp.txt";

	// 返回值, 下载的错误码
	private static final int				DOWNLOAD_STATUS_NONE			= 0;
	/**
	 * Download results; DOWNLOAD_STATUS_NONE is returned for a non-200 HTTP reply, whose status is
	 * kept in mCode.
	 */
	private static final int				DOWNLOAD_STATUS_SUCCESSFUL		= 1;
	private static final int				DOWNLOAD_STATUS_FAILURE_IO		= -1;
	private static final int				DOWNLOAD_STATUS_FAILURE_NET		= -2;

	// 返回值, 解压缩的错误码
	private static final int				UNZIP_STATUS_NONE = -4;
	/**
	 * Unzip results use their own negative values so they never collide with the download codes.
	 */
	private static final int				UNZIP_STATUS_SUCCESSFUL = -3;
	private static final int				UNZIP_STATUS_FAILURE_IO = -5;
	private static final int				UNZIP_STATUS_FAILURE_FILENOTFOUND = -6;

	private static ConcurrentLinkedQueue<FileData> mLocalFileList = new ConcurrentLinkedQueue<FileData>();
	/**
	 * Entries whose remote md5 differs from the local one; downloaded entries move on to
	 * mLocalZIPFileList to wait for unzipping. These are static, so the constructor and every exit
	 * path of run clear them.
	 */
	private static ConcurrentLinkedQueue<FileData> mNetworkFileList = new ConcurrentLinkedQueue<FileData>();
	private static ConcurrentLinkedQueue<FileData> mLocalZIPFileList = new ConcurrentLinkedQueue<FileData>();

	/**
	 * One ticker thread shared by all instances; it rereads mTimerString on every tick, so
	 * changing the text needs no restart.
	 */
	private static Thread mTimerThread = null; // 计时器
	private static String mTimerString = null;	// 计时器上显示的

	private Activity 						mActivity = null;
	private OnMyCallBack					mOnMyCallBack = null; // 更新结果回调
	private String							mCDNUrl = null; // 下载原文件的 URL
	private String							mSOUrl = null; // so 文件的 URL
	private String 							MD5FileUrl = null; // 下载md5文件的 URL
	private int 							mNewestVersion_res = -1; // 最新的版本号
	private long 							lastSpeed = 0;  //下载速度
	/**
	 * trunkSize sums bytes read; when isChange is set it is turned into KB in lastSpeed and reset.
	 */
	private long							trunkSize = 0;
	private boolean 						isChange = false;
	private int 							mCode = -1; // 错误码
	private int 							mNeedDownloadCount = -1;
	/**
	 * Reset at the start of each download pass, so it counts only the files tried in that pass.
	 */
	private int 							mCountFile = -1;  //下载的文件数（不包括so文件）
	/**
	 * Progress already reached before this update; the remaining share 1 - mProcessLen is split
	 * 4/5 for downloading and 1/5 for unzipping.
	 */
	private float 							mProcessLen = 0.0f; // 需要保留的,下载前的进度
	private JSONObject 						mJson = null; // 请求返回的 JSONObject

	public DownloadGameRes(Activity _activity,OnMyCallBack _onCallBack, JSONObject _json) {

		mActivity = _activity;
		mOnMyCallBack = _onCallBack;
		mJson = _json;

		// A missing key aborts the rest of this block, so the later fields keep their defaults; if
		// "cdnUrl" is missing, mCDNUrl, mSOUrl and MD5FileUrl all stay null.
		try {
			mNewestVersion_res = mJson.getInt("newestVersion_res");
			// The zips and the versions list both live under the "zip_pkm/" folder of the CDN.
			mCDNUrl = _json.getString("cdnUrl") + "zip_pkm/";
			mSOUrl =_json.getString("soUrl");
			MD5FileUrl = mCDNUrl + Versions;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		lastSpeed = 0;
		trunkSize = 0;
		isChange = false;
		mProcessLen = ResManager.mCountPercent;
		// The queues are static and may still hold entries from an earlier instance.
		clearAll();
	}

	private void clearAll() {
		mLocalFileList.clear();
		mNetworkFileList.clear();
		mLocalZIPFileList.clear();
	}

	@Override
	public void run() {

    	// Without an Activity or callback nothing can be shown, so the callback, if present, gets
    	// "error" with code 0.
    	if (mActivity == null || mOnMyCallBack == null) { // 获取不到 Activity 或回调
			if (mOnMyCallBack != null)
				mOnMyCallBack.onReceive("error", 0, null); // 通知更新失败
			return;
		}

		// When no update is flagged, the steps are skipped but coverVersion and the success
		// callbacks still run. Each failing step has already shown an error dialog, so the early
		// returns send no callback.
		if (check()) {
			if (!CheckFileList()) {
				setTimer(false, "");
				clearAll();
				return;
			}

			// 下载资源文件
			boolean isSuccess = beginDownloadAllFile(true);
			if (!isSuccess) {
				setTimer(false, "");
				clearAll();
				return;
			}
			// 解压资源文件
			isSuccess = beginUnZipAllFile();
			if (!isSuccess) {
				setTimer(false, "");
				clearAll();
				return;
			}
		}

		// The version is saved before "yes" is sent, so a listener that reacts to success sees the
		// new version.
		coverVersion(); // 刷新本地版本号
		mOnMyCallBack.onReceive(Text.getKey("Net_DownloadFinish"), 2, null); // 更新过程结束,执行:下载结束
		setTimer(false, "");
		clearAll();
		mOnMyCallBack.onReceive("yes", 1, null); // 通知更新成功

	}

	/**
	 * True only when "needUpdate_res" is a JSON true; a missing or non-boolean key counts as no
	 * update.
	 */
	private boolean check() {
		int needUpdate_res = 0;

		try {
			if(mJson.getBoolean("needUpdate_res")){
				needUpdate_res = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(needUpdate_res == 1) {
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Returns false only when the remote list cannot be downloaded. Otherwise it fills
	 * mNetworkFileList and mNeedDownloadCount. For example, local "/a.png,111" against remote
	 * "/a.png,222" and "/b.png,333" queues both entries and sets the count to 2.
	 */
	private boolean CheckFileList() 
	{
		//--------------创建文件流对象-----------
		L.d("------开始处理version-----");
		InputStream is = null;
		String SDCard_FileName = SuperTools.getInstance().getDownloadResPath() +Versions;
		if(!isExistFile(SDCard_FileName))
		{
			try {
				is = mActivity.getAssets().open(Versions);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			File f = new File(SDCard_FileName);
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
		}
		InputStream is2 = null;
		String SDCard_FileName_tp = SuperTools.getInstance().getDownloadResPath() +Versions_tp;
		
		// The remote list is always fetched to the temporary name, so a failed download leaves the
		// local list untouched.
		int flag = downloadFile(MD5FileUrl,SDCard_FileName_tp);
		if(flag == DOWNLOAD_STATUS_SUCCESSFUL)
		{
			File f2 = new File(SDCard_FileName_tp);
			try {
				is2 = new FileInputStream(f2);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 		
		}
		else
		{
			L.d("下载异常，请联系管理员! Error:"+mCode);
			SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorResD"));
			return false;
		}

		//------------读取创建的文件流对象的内容-------------
		String content = null;
		String content2 = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			while((count  = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			// Decoded with the platform default charset.
			content = bos.toString();

			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			byte[] buffer2 = new byte[1024];
			int count2 = 0;
			while((count2  = is2.read(buffer2)) != -1) {
				bos2.write(buffer2, 0, count2);
			}
			content2 = bos2.toString();								
			is.close();
			is2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Map<String ,String> localFileMap = new HashMap<String, String>();
		
		//------------将本地的字符串按照逗号和回车分割-----------
		String localFileListPart[] = content.split("\n");
		for(int i=0;i<localFileListPart.length;i++)
		{
			// Every line must contain a comma, because str[1] is read without a check.
			String str[] = localFileListPart[i].split(",");
			FileData item = new FileData();
			item.name = str[0];
			item.md5 = str[1];
			item.isNeedDownload = false;
			item.downloadCount = 0;
			item.unzipCount = 0;
			localFileMap.put(item.name, item.md5);
		}
		mOnMyCallBack.onReceive(Text.getKey("Net_CheckRes"), 2, null); // 正在匹配资源,执行：匹配资源
		//------------将网络的字符串按照逗号和回车分割-----------
		mNeedDownloadCount = 0;
		String networkFileListPart[] = content2.split("\n");
		for(int i=0;i<networkFileListPart.length;i++)
		{
			String str[] = networkFileListPart[i].split(",");
			FileData item = new FileData();
			item.name = str[0];
			item.md5 = str[1];
			
			// Any entry whose name contains the list's own file name is left out of the
			// comparison.
			if(item.name.lastIndexOf(Versions)>=0)  //版本文件本身不对比
				continue;
			String value = localFileMap.get(item.name);
			// A name absent locally yields null, which equals no md5, so new files are queued as
			// well.
			if(item.md5.equals(value))  //如果md5相同则不需下载
			{
				item.isNeedDownload = false;	
			}
			else					//如果md5值不同或本地不存在则需要下载
			{
				item.isNeedDownload = true;
				mNeedDownloadCount ++;
				mNetworkFileList.add(item);
			}			
		}
		return true;
	}

	/**
	 * Makes one pass over the queue. Files that fail keep isNeedDownload true; after a 500 ms
	 * pause the method calls itself with _isFirst false, and that pass retries only those files.
	 * It gives up once a file's downloadCount passes 10, that is on the 11th failed attempt.
	 */
	private boolean beginDownloadAllFile(boolean _isFirst) {
		if(_isFirst)
		{
			L.d("------开始下载-----");
			L.d("===========资源下载总数为(不包括so):" + mNeedDownloadCount);
		}
		else
			L.d("======有文件出错,需重新下载");
		setTimer(true, Text.getKey("Net_DownloadRes"));
		mCountFile = 0;
		// For example, a total of 1000 with mProcessLen 0.2 gives 1000*0.8/5*4 = 640; with two
		// files each success adds 320/1000 = 0.32 to mCountPercent.
		float retainLength = ResManager.mImageTotalLength * (1 - mProcessLen) / 5 * 4;
		boolean isNeedReDownload = false;

		String localPath = SuperTools.getInstance().getAPKPath();
		// The last character is dropped because item.name brings its own leading separator: "/x/"
		// and "/a.png" give "/x/a.png".
		localPath = localPath.substring(0, localPath.length() - 1);
		for (FileData item : mNetworkFileList) {
			if (!item.isNeedDownload)
				continue;
			
			// The first character of the name is dropped for the same reason, since mCDNUrl ends
			// with "/".
			String fileResNetPath = mCDNUrl + item.name.substring(1, item.name.length());
			fileResNetPath = fileResNetPath.replace("\\", "/");
			String fileResLocalPath = localPath + item.name; 
			fileResLocalPath = fileResLocalPath.replace("\\", "/");
			// A path that resolves outside the APK folder is marked done without downloading, so
			// it is never retried or unzipped.
			if (!isInsideFolder(localPath, fileResLocalPath)) {
				L.d("文件:" + item.name + " 路径不在资源目录内,跳过");
				item.isNeedDownload = false;
				continue;
			}
			
			mCountFile += 1;
			item.fullName = fileResLocalPath;
			// The zip is saved beside its target, and the unzip step later writes into that same
			// folder.
			item.zipName = fileResLocalPath + ".zip"; // 创建本地 zip 文件
			item.extensions = "";

			int status = downloadFile(fileResNetPath + ".zip", item.zipName); // 下载 zip 文件
			item.downloadCount += 1;
			if (status == DOWNLOAD_STATUS_SUCCESSFUL) {
				L.d("文件 " + mCountFile + " :" + item.name + "下载成功");
				item.isNeedDownload = false;
				mLocalZIPFileList.add(item);
				// Each file adds an equal share, whatever its size.
				float ret = (1 / (float)mNeedDownloadCount) * retainLength;
				ResManager.mCountPercent += (ret / ResManager.mImageTotalLength);
			} else {
				isNeedReDownload = true;
				if (item.downloadCount < 2)
					L.d("文件 " + mCountFile + " :" + item.name + "下载不成功");
				else
					L.d("文件 " + mCountFile + " :" + item.name + "再次下载不成功");

				if (item.downloadCount > 10) {
					L.d("文件 " + mCountFile + " :" + item.name + "这文件没救了");
					SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorResD"));
					return false;
				}
			}
		}

		if (isNeedReDownload) {
			try {
				Thread.sleep(500);
				L.d("=====稍等0.5秒=====");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return beginDownloadAllFile(false);
		}

		return true;
	}

	/**
	 * Takes zips from the head of the queue. Each failure is re-added at the tail, so it is
	 * retried after the others, with no delay. The method stops with a dialog once an entry's
	 * unzipCount passes 10.
	 */
	private boolean beginUnZipAllFile() {
		L.d("------开始解压-----");
		setTimer(true, Text.getKey("Local_UnZipRes"));

		// The remaining fifth; in the example above 1000*0.8/5 = 160, so each of two files adds
		// 0.08.
		float retainLength = ResManager.mImageTotalLength * (1 - mProcessLen) / 5;
		int count = 1;
		while (!mLocalZIPFileList.isEmpty()) { // 确保所有 zip 文件解压完毕
			FileData data = mLocalZIPFileList.poll(); // 取出并删除第一个元素

			if (data == null) {
				L.d("文件: data == null");
				continue;
			}

			String[] str = data.fullName.split("/");

			if (data.fullName.endsWith("/")) { // 路径以 / 结尾,不是文件,跳过
				L.d("文件:" + data.name + "   str.length < 1:" + str.length);
				continue;
			}
			
			// 取文件所在的目录作为解压目标路径
			String emptyPath = data.fullName.substring(0, data.fullName.lastIndexOf("/") + 1);
			
			int flag = unzipFile(data.zipName, emptyPath);	// 解压zip文件 
			data.unzipCount += 1;
			if (flag == UNZIP_STATUS_SUCCESSFUL) {
				L.d("文件 " + count + " :" + data.name + "解压成功");
				// The zip is deleted only after a successful unzip, so a failed one stays on disk
				// for the retry.
				SuperTools.getInstance().deleteFile(data.zipName); // 解压完毕后,删除下载的 zip
				count++;
				float ret = (1 / (float)mNeedDownloadCount) * retainLength;
				ResManager.mCountPercent += (ret / ResManager.mImageTotalLength);
			} else {
				if (data.unzipCount < 2)
					L.d("文件:" + data.name + "解压不成功");
				else
					L.d("文件:" + data.name + "再次解压不成功");

				if (data.unzipCount > 10) {
					L.d("文件 " + count + " :" + data.name + "这文件没救了");
					SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Local_CallManager_ErrorResU"));
					return false;
				}

				mLocalZIPFileList.add(data);
			}
		}
		return true;
	}

	// 更新本地版本号,结束更新
	private void coverVersion() {
		L.d("------重写version-----");

		SuperTools.getInstance().writeLocalFile("clientVersion_res",mNewestVersion_res + "");
		String SDCard_FileName_tp = SuperTools.getInstance().getDownloadResPath() + Versions_tp;
		String SDCard_FileName = SuperTools.getInstance().getDownloadResPath() + Versions;
		// The old list is deleted only when a new one exists, so the rename never leaves the
		// folder without a list.
		if (isExistFile(SDCard_FileName_tp))
			SuperTools.deleteFile(new File(SDCard_FileName));
		File oldf = new File(SDCard_FileName_tp);
		File newf = new File(SDCard_FileName);
		oldf.renameTo(newf);
	}

	// 下载文件
	private int downloadFile(String url, String name) {
		/** ----------------- 网络数据连接 -------------------- */
		try {
			byte[] buffer = new byte[2048];
			HttpGet getMethod = new HttpGet(url);

			HttpClient httpClient = new DefaultHttpClient();
			// 设置请求网络连接超时时间和读取服务器数据的超时时间
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 8000);

			HttpResponse response = httpClient.execute(getMethod);

			int onceByteReaded = 0;
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != 200) {
				mCode = statusCode;
				return DOWNLOAD_STATUS_NONE;
			}
			InputStream is = response.getEntity().getContent();

			File f = new File(name);
			// An existing file is removed first, so a partial earlier download is never appended
			// to.
			if (f.exists()) {
				f.delete();
			}

			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);

			while (true) {
				try {
					onceByteReaded = is.read(buffer);

					trunkSize += onceByteReaded;

					if (isChange) {
						isChange = false;
						lastSpeed = trunkSize / 1024;
						trunkSize = 0;
					}
				} catch (IOException e) {
					try {
						// The read error is wrapped and caught at once, only so it is logged as a
						// network failure before FAILURE_NET is returned.
						throw new NetworkErrorException(e);
					} catch (NetworkErrorException e1) {
						e1.printStackTrace();
						fos.close();
						return DOWNLOAD_STATUS_FAILURE_NET;
					}
				}

				if (onceByteReaded == -1) {
					fos.close();
					break;
				}

				try {
					if (onceByteReaded > 0)
						fos.write(buffer, 0, onceByteReaded);
					fos.flush();
				} catch (IOException e) {
					L.d("download:" + e.getMessage());
					fos.close();
					return DOWNLOAD_STATUS_FAILURE_IO;
				}
			}
		} catch (ClientProtocolException e) {
			L.d("download:" + e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_NET;
		} catch (IOException e) {
			L.d("download:" + e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_IO;
		}
		return DOWNLOAD_STATUS_SUCCESSFUL;
	}

	//---------------解压缩文件-------------------
	public static int unzipFile(String tpFileName, String tpFilePath) {
		String destFileName;
		InputStream is = null;

		File f = new File(tpFileName);
		if (!f.exists()) {
			L.d(" ******* 文件:" + tpFileName + " 文件不存在");
			return UNZIP_STATUS_FAILURE_FILENOTFOUND;
		}

		try {
			is = new FileInputStream(tpFileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			L.d("download:" + e1.getMessage());
			return UNZIP_STATUS_FAILURE_FILENOTFOUND;
		}
		ZipInputStream inZip = new ZipInputStream(is);
		try {
			ZipEntry zipEntry = inZip.getNextEntry();
			while (zipEntry != null) {
				// 跳过会写到解压目录之外的条目
				if (("/" + zipEntry.getName().replace("\\", "/") + "/").contains("/../")) {
					zipEntry = inZip.getNextEntry();
					continue;
				}

				destFileName = tpFilePath + zipEntry.getName();
				String TargetFileName_tp = tpFilePath + zipEntry.getName()	+ "_tp";

				File tpTargetFileName = new File(TargetFileName_tp);
				if (tpTargetFileName.exists()) {
					tpTargetFileName.delete();
				}

				byte[] buffer = new byte[10 * 1024];
				FileOutputStream out;
				try {
					out = new FileOutputStream(TargetFileName_tp);
					while (true) {
						int len = inZip.read(buffer);
						if (len == -1) {
							break;
						}
						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();

					File oldf = new File(TargetFileName_tp);
					File newf = new File(destFileName);
					if (newf.exists()) {
						newf.delete();
					}
					oldf.renameTo(newf);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				zipEntry = inZip.getNextEntry();
			}

			inZip.close();
			return UNZIP_STATUS_SUCCESSFUL;

		} catch (IOException e) {
			e.printStackTrace();
			L.d("download:" + e.getMessage());
			return UNZIP_STATUS_FAILURE_IO;
		}
	}

	// 设置时钟
	private void setTimer(boolean _isOpen, String _content) {

		mTimerString = _content;

		if (mTimerThread == null) {
			mTimerThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (!Thread.currentThread().getName().equals("Over")) {
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String ret = mTimerString;
						// An empty text, as set when closing, is sent without dots.
						if (!mTimerString.equals(""))
							ret += SuperTools.getInstance().getProgressDots(false);
						mOnMyCallBack.onReceive(ret, 2, null); // 正在更新资源或解压资源,执行:下载或解压资源
					}
					L.d("===== end DownloadGameRes Timer");
				}

			});
		}

		if (_isOpen && mTimerThread != null) {
			SuperTools.getInstance().getProgressDots(true);
			if (!mTimerThread.isAlive())
				mTimerThread.start();
		}
		if (!_isOpen && mTimerThread != null) {
			mTimerThread.setName("Over");
			mTimerThread = null;
		}
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test, and the appended separator
	 * keeps "/data/res2" from counting as inside "/data/res". Any resolution error counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isExistFile(String name)
	  {
	    File f = new File(name);
	    if (f.exists()) {
	      return true;
	    }
	    return false;
	  }	
}
