/*
 * Loads one locale's text table from the app's assets and serves lookups through a single shared
 * instance that is created on first use. The asset name comes from the LOCAL_LANGUAGE setting, or
 * "zh" when that setting is empty, with ".properties" appended. The string getters turn each
 * stored value back into UTF-8 text, and one of them also fills in MessageFormat arguments.
 */
package proj.unions.general;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class Text
{
	// 单例
	private static Text mText = null;
	
	private Properties properties = null;

	public Text()
	{
		Activity activity = SuperTools.getInstance().getCurActivity();
		try
		{
			String fileName = PropertiesData.getInstance().getString("LOCAL_LANGUAGE");
			if(fileName.equals(""))
				fileName = "zh";
			InputStream is = activity.getAssets().open(fileName+".properties");
			properties = new Properties();
			// Properties.load(InputStream) reads the bytes as ISO-8859-1, so a UTF-8 asset is held
			// with each byte as its own char.
			properties.load(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static Text getInstance()
	{
		if (mText == null)
		{
			mText = new Text();
		}
		return mText;
	}

	public boolean getBoolean(String name)
	{
		return Boolean.parseBoolean(getString(name));
	}

	public String getString(String name)
	{		
		String str = null;
		try
		{
			// Taking the value back to its ISO-8859-1 bytes recovers the file's original bytes,
			// and decoding those as UTF-8 gives the real text.
			str = new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			str = properties.getProperty(name);
		}
		return str;
	}
	
	public static String getKey(String name)
	{		
		String str = null;
		try
		{
			// Does the same lookup and decoding as getString, but through the shared instance, so
			// no instance is needed.
			str = new String(getInstance().properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			str = getInstance().properties.getProperty(name);
		}
		return str;
	}

	public String getString(String name, Object... args)
	{
		String str = null;
		try
		{
			str = MessageFormat.format(new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8"), args);
		}
		catch (UnsupportedEncodingException e)
		{
			str = properties.getProperty(name);
		}
		return str;
	}
	
	public Integer getInteger(String name)
	{
		String str = properties.getProperty(name);
		// A missing key gives null, while a value that is not a number makes parseInt throw
		// NumberFormatException.
		return str == null ? null: Integer.parseInt(str);
	}
}
