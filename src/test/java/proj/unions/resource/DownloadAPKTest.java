/*
 * Checks the APK download of a version 2 offer to 2.apk in the install folder. A partial file is
 * resumed. A server that ignores the range still leaves exactly the served file. A failed fetch
 * shows the download error dialog without calling the listener.
 */
package proj.unions.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import proj.unions.AppRun;
import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class DownloadAPKTest extends AppRun
{
	private JSONObject offer() throws Exception
	{
		return new JSONObject().put("newestVersion", 2).put("isUpdate", true).put("apkUrl", host() + "/apk/new.apk");
	}

	@Test
	public void aPartialApkIsResumedWithARangeRequest() throws Exception
	{
		MainActivity activity = launch();
		byte[] apk = putApk(100000, 2);
		String path = SuperTools.getInstance().getInstallAPKPath() + "2.apk";
		// 40000 of the 100000 bytes are already on disk, and the test expects the download to
		// continue from there.
		put(path, Arrays.copyOf(apk, 40000));
		serve(null);
		Calls calls = new Calls();
		new DownloadAPK(activity, calls, offer()).run();

		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
		// The last callback is 1 yes with APKPath set, and the first one has code 2.
		assertEquals("1 yes", calls.got.get(calls.got.size() - 1));
		assertEquals(path, calls.json.getString("APKPath"));
		assertTrue(calls.got.get(0).startsWith("2 "));
	}

	@Test
	public void aServerThatIgnoresTheRangeHasItsWholeApkWrittenFromTheStart() throws Exception
	{
		MainActivity activity = launch();
		final byte[] apk = putApk(100000, 3);
		String path = SuperTools.getInstance().getInstallAPKPath() + "2.apk";
		put(path, Arrays.copyOf(apk, 40000));
		// This server answers 200 with the whole body whatever the request asks. Appending it to
		// the 40000-byte part would leave 140000 bytes and fail the comparison.
		serveWith(exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		Calls calls = new Calls();
		new DownloadAPK(activity, calls, offer()).run();
		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void aFailedDownloadShowsItsDialog() throws Exception
	{
		MainActivity activity = launch();
		serve(null);
		Calls calls = new Calls();
		new DownloadAPK(activity, calls, offer()).run();
		// No APK is served, so the fetch gets 404.
		assertEquals(Text.getKey("Net_CallManager_ErrorNetD") + " Error:404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(calls.got.isEmpty());
	}
}
