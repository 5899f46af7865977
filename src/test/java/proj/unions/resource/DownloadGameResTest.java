/*
 * Checks the resource download driven by the versions.txt list on the CDN. Each changed file is
 * fetched as its path plus .zip and unzipped under the resource folder, and the zip is removed.
 * Then the list and the res version are stored. List paths or zip entries that lead outside the
 * folder write nothing. A list cut short stops the update with the error dialog. An offer with
 * needUpdate_res false leaves the stored list alone.
 */
package proj.unions.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import proj.unions.AppRun;
import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class DownloadGameResTest extends AppRun
{
	@Test
	public void theUpdateDownloadsAndUnzipsTheChangedFiles() throws Exception
	{
		launch();
		// Serves the prepared update folder, so the whole launch flow runs against it, from the
		// version checks to the game page.
		serve(new File("stubs/server"));
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game, 20000));

		String data = SuperTools.getInstance().getDownloadResPath();
		assertEquals("login music v2\n", read(data + "music/list.txt"));
		assertEquals("new ui\n", read(data + "ui/new.txt"));
		assertEquals("ui\n", read(data + "other/ui/text.txt"));
		assertFalse(new File(data + "music/list.txt.zip").exists());
		// The unchanged other/ui/text.txt is never fetched, and its seeded copy stays.
		assertFalse(server.requests.contains("/zip_pkm/data/other/ui/text.txt.zip"));
		assertEquals(read("stubs/server/zip_pkm/versions.txt"), read(data + "versions.txt"));
		assertEquals("1509170000", SuperTools.getInstance().readLocalFile("clientVersion_res"));
	}

	@Test
	public void onlyFilesAndEntriesInsideTheResourceFolderAreWritten() throws Exception
	{
		MainActivity activity = launch();
		// The second entry climbs out of the resource folder with /../, and the zip below carries
		// an entry named ../../evil.txt. Neither may produce a file.
		put("zip_pkm/versions.txt", "/data/a.txt,1\n/../outside.txt,2\n");
		put("zip_pkm/data/a.txt.zip", zip("a.txt", "A", "../../evil.txt", "E"));
		put("zip_pkm/outside.txt.zip", zip("outside.txt", "O"));
		serve(null);
		JSONObject json = offer(true);
		Calls calls = new Calls();
		new DownloadGameRes(activity, calls, json).run();

		String path = SuperTools.getInstance().getAPKPath();
		assertEquals("A", read(path + "data/a.txt"));
		assertFalse(new File(path + "../evil.txt").exists());
		assertFalse(new File(path + "../outside.txt").exists());
		// The stored res version is newestVersion_res 7 from the offer.
		assertEquals("7", SuperTools.getInstance().readLocalFile("clientVersion_res"));
		assertTrue(calls.got.contains("1 yes"));

		// The stored list now matches the CDN's: nothing is fetched again.
		new DownloadGameRes(activity, calls, json).run();
		// a.txt.zip was requested only once across the two runs.
		assertEquals(1, server.requests.stream().filter(r -> r.endsWith("a.txt.zip")).count());
	}

	@Test
	public void aListCutShortStopsTheUpdateWithTheErrorDialog() throws Exception
	{
		MainActivity activity = launch();
		serveWith(exchange -> {
			// The server declares 100 bytes but sends only the 14 bytes of one list line before
			// closing, so the list arrives cut short.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("/data/a.txt,1\n".getBytes());
			exchange.close();
		});
		Calls calls = new Calls();
		new DownloadGameRes(activity, calls, offer(true)).run();
		// No res version is stored after the failure.
		assertEquals("", SuperTools.getInstance().readLocalFile("clientVersion_res"));
		assertFalse(calls.got.contains("1 yes"));
		assertEquals(Text.getKey("Net_CallManager_ErrorResD"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void anUpdateWithNoNewResKeepsTheStoredList() throws Exception
	{
		MainActivity activity = launch();
		File list = put(SuperTools.getInstance().getDownloadResPath() + "versions.txt", "/data/a.txt,1\n");
		// With needUpdate_res false, no server is started and the stored list must stay as it was
		// written.
		new DownloadGameRes(activity, new Calls(), offer(false)).run();
		assertEquals("/data/a.txt,1\n", read(list.getPath()));
	}

	private static JSONObject offer(boolean needUpdateRes) throws Exception
	{
		return new JSONObject().put("newestVersion_res", 7).put("cdnUrl", host() + "/").put("soUrl", "")
				.put("needUpdate_res", needUpdateRes);
	}
}
