package proj.unions.general;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The settings file in assets (config.properties), read like Text reads its file.
 */
public class PropertiesData
{
	// 单例
	private static PropertiesData mPropertiesData = null;

	private Properties properties = new Properties();

	public PropertiesData()
	{
		try
		{
			InputStream is = SuperTools.getInstance().getCurActivity().getAssets().open("config.properties");
			properties.load(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static PropertiesData getInstance()
	{
		if (mPropertiesData == null)
		{
			mPropertiesData = new PropertiesData();
		}
		return mPropertiesData;
	}

	public String getString(String name)
	{
		String str = properties.getProperty(name);
		try
		{
			// Properties.load reads bytes as ISO-8859-1; encoding back restores the UTF-8 bytes.
			str = new String(str.getBytes("ISO-8859-1"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return str;
	}

	public String getString(String name, Object... args)
	{
		return MessageFormat.format(getString(name), args);
	}
}
