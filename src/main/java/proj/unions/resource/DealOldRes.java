/*
 * As a Runnable, prepares the local resource folders before anything else uses them. run first
 * compares the version stored in the "ver" file under the APK path with the installed version
 * code. When the stored version is missing or lower and the assets hold a top-level data entry, it
 * wipes and recreates the APK path, then records the new version and clears clientVersion_res. It
 * then creates the music and other folders under the download path if they are absent, and copies
 * the matching assets/data subtrees. Finally it signals completion through the callback.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

public class DealOldRes implements Runnable, RMConstDefine
{
	private Activity		mActivity					= null;
	private OnMyCallBack	mOnMyCallBack				= null;
	/**
	 * Path of the text file that holds the last version code this class handled.
	 */
	private String			mVer						= "";

	public DealOldRes(Activity activity, OnMyCallBack cb)
	{
		this.mActivity = activity;
		this.mOnMyCallBack = cb;
		this.mVer = SuperTools.getInstance().getAPKPath() + "ver";
	}

	@Override
	public void run()
	{
		// 检测版本
		check();

		L.init();

		// 检测所有文件是否存在
		checkMusicFile();

		// An empty message with code -1 marks completion; IOExceptions in the steps are caught
		// inside them, so this call is still reached when a step fails.
		this.mOnMyCallBack.onReceive("", -1, null);
	}

	private void check()
	{
		// This stays empty when the ver file is missing or unreadable, and the test below treats
		// that as a first run.
		String localVersion = "";
		try
		{
			localVersion = readVersionCode();
		}
		catch(IOException e2)
		{
			e2.printStackTrace();
		}
		String curVersion = SuperTools.getInstance().getVersionCode();

		L.d("==========localVersion:" + localVersion);
		L.d("==========curVersion:" + curVersion);
		// Example: stored "12" and installed "13" take the update branch; stored "13" and
		// installed "13" skip it, so the wipe happens once per version change.
		if(localVersion.equals("") || Integer.valueOf(localVersion) < Integer.valueOf(curVersion))
		{
			boolean isDeleteData = false;
			try
			{
				// Only the presence of a top-level asset named data allows the APK path to be
				// wiped.
				String[] fileNames = this.mActivity.getAssets().list("");
				for(String f : fileNames)
				{
					if(f.equals("data") && f.length() == 4)
					{
						isDeleteData = true;
						break;
					}
				}
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
			}

			if(isDeleteData)
			{
				String path = SuperTools.getInstance().getAPKPath();
				// This removes the whole APK path, the ver file included; mkdirs recreates an
				// empty root so writeVersionCode can create ver again.
				SuperTools.getInstance().deleteFile(path);

				File newFile = new File(path);
				newFile.mkdirs();
			}

			try
			{
				writeVersionCode(curVersion);
				SuperTools.getInstance().writeLocalFile("clientVersion_res", "");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把最新的版本号写到本地
	 * @param versionCode
	 * @throws IOException
	 */
	private void writeVersionCode(String versionCode) throws IOException
	{
		File f = new File(this.mVer);

		// The old file is removed first, so the new file holds only the new code and no leftover
		// bytes.
		SuperTools.getInstance().deleteFile(this.mVer);
		f.createNewFile();

		FileOutputStream fos = new FileOutputStream(f);
		fos.write(versionCode.getBytes());

		fos.flush();
		fos.close();
	}

	/**
	 * 读取本地ver文件中的版本号
	 * @return
	 * @throws IOException
	 */
	private String readVersionCode() throws IOException
	{
		File f = new File(this.mVer);
		InputStream inputStream = new FileInputStream(f);

		// Reads the whole file in 1 KB chunks; toString decodes the bytes with the platform
		// default charset.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int count = 0;
		while((count = inputStream.read(buffer)) != -1)
		{
			bos.write(buffer, 0, count);
		}

		String localVersion = bos.toString();
		inputStream.close();

		bos.close();
		return localVersion;
	}

	/**
	 * 检测所有文件是否存在
	 */
	private void checkMusicFile()
	{
		/* 检测music、other文件夹是否存在，不在，从apk包中取 */
		boolean musicCreated = false;
		// These flags record which folders were just created. Only those folders receive asset
		// copies; folders that already exist are left untouched.
		boolean otherCreated = false;

		String SDMusicPath = SuperTools.getInstance().getDownloadResPath() + "music/";
		String SDOtherPath = SuperTools.getInstance().getDownloadResPath() + "other/";

		File musicDir = new File(SDMusicPath);
		if(!musicDir.exists())
		{
			musicDir.mkdirs();
			musicCreated = true;
			L.d("fuck create newFile music success");
		}

		File otherDir = new File(SDOtherPath);
		if(!otherDir.exists())
		{
			otherDir.mkdirs();
			otherCreated = true;
			L.d("fuck create newFile other success");
		}

		try
		{
			if(musicCreated || otherCreated)
			{
				String[] fileNames = this.mActivity.getAssets().list("");
				for(String f : fileNames)
				{
					if(f.equals("data") && f.length() == 4)
					{
						L.d("=======what the fuck music? fileName:" + f);

						if(musicCreated)
						{
							// Lists assets under data/music and mirrors them under the APK path,
							// so the target is APK path + "data/music/...".
							String[] lists = this.mActivity.getAssets().list(f + "/music");
							traverseFile(f + "/music", lists);
						}

						if(otherCreated)
						{
							String[] lists = this.mActivity.getAssets().list(f + "/other");
							traverseFile(f + "/other", lists);
						}
					}
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			L.d("=======checkMusicFile error");
		}
	}

	// 遍历目录
	private void traverseFile(String lastpath, String[] list) throws IOException
	{
		// A null or empty listing copies nothing.
		if(list != null && list.length > 0)
		{
			String sdCardPath = SuperTools.getInstance().getAPKPath();

			for(String f : list)
			{
				// A name containing a dot is taken as a file and copied; any other name is treated
				// as a folder, which is listed and walked recursively. Example: "bg.mp3" is
				// copied, while "sfx" is descended into.
				if(f.indexOf(".") >= 0)
				{
					try
					{
						copyFileFromAssets(lastpath + "/" + f, sdCardPath + lastpath + "/" + f);
					}
					catch(IOException e)
					{
						e.printStackTrace();
						// A failed copy is logged and the loop continues with the next entry.
						L.d("文件 :" + lastpath + "/" + f + "拷贝不成功");
					}
					L.d("文件 :" + lastpath + "/" + f + "拷贝成功");
				}
				else
				{
					traverseFile(lastpath + "/" + f, this.mActivity.getAssets().list(lastpath + "/" + f));
				}
			}
		}
	}

	/**
	 * 从Apk包里面拷贝文件到指定目录
	 * @param srcFile assets目录下的路径
	 * @param targetFile 拷贝到那个路径的路径
	 */

	private void copyFileFromAssets(String srcFile, String targetFile) throws IOException
	{
		// 清除原来的
		File f = new File(targetFile);
		// Any previous target is removed and missing parent folders are created before the new
		// file is written.
		if(f.exists())
		{
			f.delete();
		}
		if(!f.getParentFile().exists())
		{
			f.getParentFile().mkdirs();
		}

		int byteReaded = 0;
		byte[] buffer = new byte[2048];
		f.createNewFile();

		InputStream inputStream = this.mActivity.getAssets().open(srcFile);
		if(inputStream != null)
		{
			FileOutputStream fos = new FileOutputStream(f);

			do
			{
				try
				{
					// A read failure is logged wrapped in NetworkErrorException, then the original
					// IOException is rethrown to the caller.
					byteReaded = inputStream.read(buffer);
				}
				catch(IOException e)
				{
					try
					{
						throw new NetworkErrorException(e);
					}
					catch(NetworkErrorException e1)
					{
						e1.printStackTrace();
					}
					throw e;
				}

				// Only positive counts are written; the loop ends once read returns -1.
				if(byteReaded > 0)
				{
					fos.write(buffer, 0, byteReaded);
				}

				fos.flush();
			}
			while(byteReaded != -1);

			fos.close();
		}

		inputStream.close();
	}
}
