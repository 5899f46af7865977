/*
 * Checks that Chinese texts come back intact and that the CHECK_RES_URL setting is filled with the
 * host and the three values.
 */
package proj.unions.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import proj.unions.AppRun;

public class TextTest extends AppRun
{
	@Test
	public void textsAndSettingsAreReadAsUtf8() throws Exception
	{
		launch();
		assertEquals("网络", Text.getKey("Net"));
		assertEquals("正在进入游戏", Text.getInstance().getString("Local_EntryGame"));
		assertEquals("http://127.0.0.1:8090/check/res.xml?lib=1&res=2&unionId=3",
				PropertiesData.getInstance().getString("CHECK_RES_URL", host(), "1", "2", "3"));
	}
}
