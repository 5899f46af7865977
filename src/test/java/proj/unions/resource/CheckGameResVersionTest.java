/*
 * Checks the resource version check. On a fresh install, the lib and res versions are seeded from
 * the packaged files. The newestVersion pair in the answer (lib first, res second) is compared
 * with them to choose the listener's code. The packaged game library replaces the stored one when
 * its recorded version is older, but not when it is newer.
 */
package proj.unions.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import proj.unions.AppRun;
import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;

public class CheckGameResVersionTest extends AppRun
{
	private void answer(String newest, boolean cdn) throws Exception
	{
		// When cdn is true, a cdn attribute pointing at this server is added; without it, the
		// answer names no CDN.
		put("check/res.xml", "<update newestVersion=\"" + newest + "\" needUpdate=\"true\"" + (cdn ? " cdn=\"" + host() + "/\"" : "")
				+ "><file type=\"lib\" url=\"" + host() + "/lib/libgame.zip\"/></update>");
	}

	@Test
	public void libAndResVersionsAreSeededAndNothingNewerEntersTheGame() throws Exception
	{
		launch();
		put("check/apk.xml", "<update newestVersion=\"1\" isUpdate=\"false\"/>");
		answer("1509161500,1509161500", true);
		serve(null);
		// The game page is reached with no download, because the offered pair equals the seeded
		// 1509161500,1509161500.
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game, 20000));

		SuperTools tools = SuperTools.getInstance();
		// Request 0 is the APK check and request 1 sends both seeded versions. There is no third
		// request, so no download took place.
		assertEquals("/check/res.xml?lib=1509161500&res=1509161500&unionId=1", server.requests.get(1));
		assertEquals(2, server.requests.size());
		assertEquals("placeholder for the C++ game library\n", read(tools.getSystemPath() + "libgame.so"));
		assertEquals("1509161500", tools.readLocalFile("clientVersion_lib"));
		assertEquals("1509161500", tools.readLocalFile("clientVersion_res"));
	}

	@Test
	public void theAnswerDecidesWhatComesNext() throws Exception
	{
		MainActivity activity = launch();
		serve(null);
		Calls calls = new Calls();
		// No res.xml is served yet, so this first run records -1 yes.
		new CheckGameResVersion(activity, calls, null).run();
		answer("1509161500,1509170000", true);
		new CheckGameResVersion(activity, calls, null).run();
		assertTrue(calls.json.getBoolean("needUpdate_res"));
		assertFalse(calls.json.getBoolean("needUpdate_lib"));
		answer("1509170000,1509161500", true);
		new CheckGameResVersion(activity, calls, null).run();
		assertTrue(calls.json.getBoolean("needUpdate_lib"));
		answer("1509170000,1509170000", false);
		new CheckGameResVersion(activity, calls, null).run();
		answer("1509161500,1509161500", true);
		new CheckGameResVersion(activity, calls, null).run();
		// The trace runs in order: a missing answer gives -1 yes; a newer res gives 1 yes; a newer
		// lib gives 1 yes; both newer with no cdn gives 0 yes; both equal to the seeded versions
		// gives -1 no.
		assertEquals("[-1 yes, 1 yes, 1 yes, 0 yes, -1 no]", calls.got.toString());
	}

	@Test
	public void assetsReplaceOnlyAMissingOrOlderLibAndNoStoredRes() throws Exception
	{
		MainActivity activity = launch();
		SuperTools tools = SuperTools.getInstance();
		String lib = tools.getSystemPath() + "libgame.so";
		put(lib, "newer");
		tools.writeLocalFile("clientVersion_lib", "1600000000");
		tools.writeLocalFile("clientVersion_res", "1600000000");
		// The stored versions 1600000000 are newer than the packaged 1509161500, so the library
		// file and both versions stay as they are.
		new CheckGameResVersion(activity, new Calls(), null).run();
		assertEquals("newer", read(lib));
		assertEquals("1600000000", tools.readLocalFile("clientVersion_lib"));
		assertEquals("1600000000", tools.readLocalFile("clientVersion_res"));

		tools.writeLocalFile("clientVersion_lib", "1400000000");
		// An older stored lib version, 1400000000, brings back the packaged library and its
		// version 1509161500.
		new CheckGameResVersion(activity, new Calls(), null).run();
		assertEquals("placeholder for the C++ game library\n", read(lib));
		assertEquals("1509161500", tools.readLocalFile("clientVersion_lib"));
	}
}
