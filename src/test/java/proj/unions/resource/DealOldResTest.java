/*
 * Checks the start-up step that compares the APK version saved in the ver file with the running
 * version 1. A first launch, or an older saved version, wipes the APK folder's data, clears the
 * stored res version, writes ver and seeds the music and other folders. An equal version keeps the
 * data and seeds only the folders that are missing.
 */
package proj.unions.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import proj.unions.AppRun;
import proj.unions.game.MainActivity;
import proj.unions.general.L;
import proj.unions.general.SuperTools;

public class DealOldResTest extends AppRun
{
	@Test
	public void firstLaunchRecordsTheVersionAndSeedsMusicAndOther() throws Exception
	{
		launch();
		SuperTools tools = SuperTools.getInstance();
		put(tools.getAPKPath() + "stale.txt", "old");
		tools.writeLocalFile("clientVersion_res", "5");
		// No update server: the update stops at the APK check, after DealOldRes.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));

		// ver now holds 1. The res version 5 set above was cleared and stale.txt was removed.
		assertEquals("1", read(tools.getAPKPath() + "ver"));
		assertEquals("", tools.readLocalFile("clientVersion_res"));
		assertFalse(new File(tools.getAPKPath() + "stale.txt").exists());
		assertEquals("login\n", read(tools.getDownloadResPath() + "music/list.txt"));
		assertEquals("ui\n", read(tools.getDownloadResPath() + "other/ui/text.txt"));
		assertTrue(new File(L.getLogPath() + "log_1").exists());
	}

	@Test
	public void onlyANewerApkWipesTheDataAndOnlyMissingFoldersAreSeeded() throws Exception
	{
		MainActivity activity = launch();
		SuperTools tools = SuperTools.getInstance();
		String ver = tools.getAPKPath() + "ver";
		String kept = tools.getAPKPath() + "kept.txt";
		put(ver, "1");
		put(kept, "mine");
		put(tools.getDownloadResPath() + "music/own.txt", "mine");
		tools.writeLocalFile("clientVersion_res", "5");
		put(L.getLogPath() + "log_1", "last run");
		Calls calls = new Calls();
		new DealOldRes(activity, calls).run();
		// The saved version 1 equals the running one, so the listener gets -1 with nothing after
		// it, and kept.txt and res version 5 survive.
		assertEquals("[-1 ]", calls.got.toString());
		assertTrue(new File(kept).exists());
		assertEquals("5", tools.readLocalFile("clientVersion_res"));
		// music already exists because of own.txt, so list.txt is not seeded there. other is
		// missing, so it is seeded.
		assertFalse(new File(tools.getDownloadResPath() + "music/list.txt").exists());
		assertEquals("ui\n", read(tools.getDownloadResPath() + "other/ui/text.txt"));
		// The previous run's log_1 has moved to log_2.
		assertTrue(read(L.getLogPath() + "log_2").startsWith("last run"));

		// A saved 0 is older than 1, so this run wipes the data, writes ver again and reseeds.
		put(ver, "0");
		new DealOldRes(activity, calls).run();
		assertEquals("1", read(ver));
		assertFalse(new File(kept).exists());
		assertEquals("", tools.readLocalFile("clientVersion_res"));
		assertNotNull(read(tools.getDownloadResPath() + "music/list.txt"));
	}
}
