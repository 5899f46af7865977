/*
 * Downloads the newest APK named in a server JSON to the install path as <newestVersion>.apk,
 * resuming when a non-empty file with that name already exists. run chooses between a full
 * download through Apache HttpClient and a ranged resume through HttpURLConnection. It first
 * starts a ticker thread that raises isChange every 500 ms, so the read loops can compute
 * lastSpeed, and it stops the ticker through isEndTimer once a result is known. Progress text goes
 * to the callback with code 2. Success is reported with code 1 and the file path; failures show an
 * error dialog chosen by the returned status, with mCode appended.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class DownloadAPK implements Runnable, RMConstDefine
{
	private static final int	DOWNLOAD_STATUS_NONE			= 0;												// 默认状态
	private static final int	DOWNLOAD_STATUS_FAILURE_IO		= -1;												// 下载失败 写流操作失败
	private static final int	DOWNLOAD_STATUS_FAILURE_NET		= -2;												// 下载失败 网络操作失败
	private static final int	DOWNLOAD_STATUS_SUCCESSFUL		= 1;												// 下载成功

	/**
	 * Static, so the latest constructed instance decides the target path for every instance.
	 */
	private static String		FileName						= null;
	private Activity			mActivity						= null;
	private OnMyCallBack		mOnMyCallBack					= null;
	private int					mCurClientVersion				= -1;
	private int					mNewestVersion					= -1;
	private boolean				mNeedUpdate						= false;
	private String				mAPKUrl							= null;

	/**
	 * Byte length of an existing target file, or -1 when none exists.
	 */
	private long				mFileCurLength					= -1;

	private long				lastSpeed						= 0;															// 显示下载速度的
	private long				trunkSize						= 0;															// 每段时间下载的有效长度
	/**
	 * The ticker thread sets this and the read loop clears it; volatile lets each thread see the
	 * other's writes.
	 */
	private volatile boolean	isChange						= false;
	private volatile boolean	isEndTimer						= false;

	/**
	 * HTTP status shown in error dialogs; -1 until a download method records one.
	 */
	private int mCode = -1;

	public DownloadAPK(Activity activity, OnMyCallBack cb, JSONObject json)
	{
		this.mActivity = activity;
		this.mOnMyCallBack = cb;

		try
		{
			// If a JSON key is missing, the JSONException is caught here, and fields not yet
			// assigned keep their defaults, for example a null mAPKUrl.
			this.mCurClientVersion = Integer.valueOf(SuperTools.getInstance().getVersionCode());
			this.mNewestVersion = json.getInt("newestVersion");
			this.mNeedUpdate = json.getBoolean("isUpdate");
			this.mAPKUrl = json.getString("apkUrl");

			L.d("==========apkUrl:" + this.mAPKUrl);

			this.lastSpeed = 0;
			this.trunkSize = 0;
			this.isChange = false;
			this.isEndTimer = false;

			FileName = SuperTools.getInstance().getInstallAPKPath() + this.mNewestVersion + ".apk";
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void run()
	{
		// 校验状态
		if(this.mActivity != null && this.mOnMyCallBack != null)
		{
			// A length above 0 resumes the download; -1 (no file) or 0 (empty file) starts a fresh
			// one.
			this.mFileCurLength = isExistFile(FileName);
			int flag = DOWNLOAD_STATUS_NONE;

			if(this.mFileCurLength > 0)
			{
				startTimer();
				flag = DownloadForBreakpointContinuingly();
			}
			else
			{
				startTimer();
				flag = downloadFile();
			}

			if(flag == DOWNLOAD_STATUS_SUCCESSFUL)
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("APKPath", FileName);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				this.mOnMyCallBack.onReceive("yes", DOWNLOAD_STATUS_SUCCESSFUL, json);
			}
			else if(flag == DOWNLOAD_STATUS_NONE)
			{
				// NONE here comes from a non-200 status in downloadFile, or from a malformed URL
				// or non-matching length during a resume.
				SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNetD") + " Error:" + this.mCode);
			}
			else if(flag == DOWNLOAD_STATUS_FAILURE_IO)
			{
				SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNetRW") + " Error:" + this.mCode);
			}
			else if(flag == DOWNLOAD_STATUS_FAILURE_NET)
			{
				SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNet") + " Error:" + this.mCode);
			}

			// The ticker loop sees this and exits within one 500 ms sleep.
			this.isEndTimer = true;
		}
		else if(this.mOnMyCallBack != null)
		{
			// The activity is null but the callback exists, so an error is reported with code 0.
			this.mOnMyCallBack.onReceive("error", DOWNLOAD_STATUS_NONE, null);
		}
	}

	/**
	 * 下载方法 如果不存在，直接下载吧
	 * 
	 * @return 1表示下载成功,0、-1、-2表示下载失败
	 */
	private int downloadFile()
	{
		int rate = DOWNLOAD_STATUS_NONE;

		// Maps APK progress onto the remaining share of the shared percentage. Example:
		// mCountPercent 0.6 and mImageTotalLength 1000 give restLength 400; halfway through the
		// APK, val is 200 and the percentage becomes 0.6 + 200/1000 = 0.8.
		float restLength = (1 - ResManager.mCountPercent) * ResManager.mImageTotalLength;
		float curPercent = ResManager.mCountPercent;
		try
		{
			byte[] buffer = new byte[2048];
			HttpGet getMethod = new HttpGet(this.mAPKUrl);
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient.execute(getMethod);
			long fileSize = response.getEntity().getContentLength();
			int curSize = 0;
			int code = response.getStatusLine().getStatusCode();

			if(code == HttpStatus.SC_OK)
			{
				InputStream is = response.getEntity().getContent();

				File f = new File(FileName);

				if(f.exists())
				{
					f.delete();
				}
				if(!f.getParentFile().exists())
				{
					f.getParentFile().mkdirs();
				}
				f.createNewFile();

				FileOutputStream fos = new FileOutputStream(f);

				while(true)
				{
					int byteReaded = 0;
					try
					{
						byteReaded = is.read(buffer);
						curSize += byteReaded;
						this.trunkSize += byteReaded;

						if(this.isChange)
						{
							this.isChange = false;

							// On each tick, lastSpeed becomes the KB read since the previous tick;
							// for example, 307200 bytes gives 300.
							this.lastSpeed = this.trunkSize / 1024;
							this.trunkSize = 0;
						}


						float val = ((float) curSize / fileSize) * restLength;

						ResManager.mCountPercent = curPercent + val / ResManager.mImageTotalLength;

						String content = Text.getKey("Net_DownloadApk") + ":" + this.mNewestVersion + ".apk";
						this.mOnMyCallBack.onReceive(content, 2, null);
					}
					catch(IOException e)
					{
						// A failed read is classed as a network failure and ends the loop.
						try
						{
							throw new NetworkErrorException(e);
						}
						catch(NetworkErrorException e1)
						{
							e1.printStackTrace();
							rate = DOWNLOAD_STATUS_FAILURE_NET;
							L.d("download:" + e1.getMessage());
							break;
						}
					}

					try
					{
						if(byteReaded > 0)
						{
							fos.write(buffer, 0, byteReaded);
						}

						fos.flush();

						// End of stream (-1) counts as success, after the last flush.
						if(byteReaded == -1)
						{
							// 完成 
							rate = DOWNLOAD_STATUS_SUCCESSFUL;
							break;
						}
					}
					catch(IOException ex)
					{
						rate = DOWNLOAD_STATUS_FAILURE_IO;
						L.d("download:" + ex.getMessage());
						break;
					}
				}

				fos.close();
			}
			else
			{
				// A non-200 status is kept so the dialog can show it.
				this.mCode = code;
				rate = DOWNLOAD_STATUS_NONE;
			}
		}
		catch(ClientProtocolException e2)
		{
			rate = DOWNLOAD_STATUS_FAILURE_NET;
			L.d("download:" + e2.getMessage());
		}
		catch(IOException e2)
		{
			rate = DOWNLOAD_STATUS_FAILURE_IO;
			L.d("download:" + e2.getMessage());
		}

		return rate;
	}

	/**
	 * 断点续传下载文件
	 * 
	 * @return
	 */
	private int DownloadForBreakpointContinuingly()
	{

		int code = -1;
		long fileFullSize = 0;
		try
		{
			HttpGet getMethod = new HttpGet(this.mAPKUrl);
			HttpClient httpClient = new DefaultHttpClient();
			// This first request only learns the full length and the status; its body is not read
			// before the connection manager shuts down.
			HttpResponse response = httpClient.execute(getMethod);

			fileFullSize = response.getEntity().getContentLength();
			code = response.getStatusLine().getStatusCode();
			httpClient.getConnectionManager().shutdown();
		}
		catch(ClientProtocolException e1)
		{
			e1.printStackTrace();
			return DOWNLOAD_STATUS_FAILURE_NET;
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
			return DOWNLOAD_STATUS_FAILURE_NET;
		}

		L.d("======code:" + code);

		this.mCode = code;

		int rate = DOWNLOAD_STATUS_NONE;

		L.d("=====mFileCurLength:" + this.mFileCurLength + "   fileFullSize:" + fileFullSize);

		// If the local length already equals the server length, the file counts as complete and no
		// ranged request is sent.
		if(this.mFileCurLength == fileFullSize)
		{
			// 已经下载完成
			rate = DOWNLOAD_STATUS_SUCCESSFUL;
		}
		else
		{
			long nPos = this.mFileCurLength;

			URL obbUrl;
			InputStream input;
			try
			{
				obbUrl = new URL(this.mAPKUrl);

				L.d("======mAPKUrl:" + this.mAPKUrl);

				try
				{
					// 打开链接
					HttpURLConnection httpConnection = (HttpURLConnection) obbUrl.openConnection();
					// 设置User-Agent
					httpConnection.setRequestProperty("User-Agent", "NetFox");
					// 设置续传开始的位置bytes=2700-
					String value = "bytes=" + nPos + "-" + fileFullSize;
					httpConnection.setRequestProperty("Range", value);
					// 获得输入流
					input = httpConnection.getInputStream();
					// 服务器不支持续传时返回整个文件,从头写
					if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						// A 200 reply instead of 206 means the server ignored the range and sent
						// the whole file, so writing restarts at offset 0.
						nPos = 0;
					}
				}
				catch(IOException e)
				{
					L.d("download2:" + e.getMessage());
					return DOWNLOAD_STATUS_FAILURE_IO;
				}
			}
			catch(MalformedURLException e)
			{
				L.d("download2:" + e.getMessage());
				return DOWNLOAD_STATUS_NONE;
			}

			try
			{
				// Mode "rw" keeps the existing bytes, and seek places new data after the part
				// already saved.
				RandomAccessFile oSavedFile = new RandomAccessFile(FileName, "rw");

				// 开始下载
				oSavedFile.seek(nPos);

				byte[] b = new byte[2048];
				int nRead = 0;
				int curSize = (int) nPos;
				while(nRead != -1)
				{
					nRead = input.read(b, 0, 2048);

					// A read that returns 0 or -1 is treated as the end and counts as success.
					if(nRead <= 0)
					{
						oSavedFile.close();
						input.close();
						rate = DOWNLOAD_STATUS_SUCCESSFUL;
						break;
					}

					curSize += nRead;

					this.trunkSize += nRead;

					if(this.isChange)
					{
						this.isChange = false;

						this.lastSpeed = this.trunkSize / 1024;
						this.trunkSize = 0;
					}

					// Sizes use integer division into whole MB; for example, 5,500,000 bytes shows
					// as 5MB.
					String content = "当前更新APK版本:" + this.mNewestVersion + " 已下载  " + curSize / 1024 / 1024 + "MB / " + fileFullSize / 1024 / 1024 + "MB  " + this.lastSpeed + "KB/s";
					this.mOnMyCallBack.onReceive(content, 2, null);


					oSavedFile.write(b, 0, nRead);
				}
			}
			catch(IOException e)
			{
				L.d("download2:" + e.getMessage());
				rate = DOWNLOAD_STATUS_FAILURE_IO;
			}
		}

		return rate;
	}

	private void startTimer()
	{
		// The ticker thread stays alive until isEndTimer is set, and each pass raises isChange for
		// the read loop.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while(!DownloadAPK.this.isEndTimer)
					{
						DownloadAPK.this.isChange = true;
						Thread.sleep(500);
					}
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 判断这个文件是否存在
	 * @param fileName
	 * @return
	 */
	public long isExistFile(String fileName)
	{
		// Returns the file length in bytes when the file exists, otherwise -1, so callers can tell
		// a missing file from an empty one.
		File f = new File(fileName);

		if(f.exists())
		{
			// 文件存在
			return f.length();
		}
		else
		{
			// 不存在
			return -1;
		}
	}
}
