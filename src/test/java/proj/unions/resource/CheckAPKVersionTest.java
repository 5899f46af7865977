/*
 * Exercises the APK version check against a local HTTP server. A newer version with a file entry
 * is downloaded and handed to the package installer. Answers offering nothing to install end with
 * code 0, and the first one also removes a stored 1.apk. Failures show the network error dialog
 * with the status. assertError checks that dialog and resets it, so each failure is seen on its
 * own.
 */
package proj.unions.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import proj.unions.AppRun;
import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class CheckAPKVersionTest extends AppRun
{
	@Test
	public void aNewerApkIsDownloadedAndHandedToTheInstaller() throws Exception
	{
		MainActivity activity = launch();
		byte[] apk = putApk(300000, 1);
		put("check/apk.xml", "<update newestVersion=\"2\" isUpdate=\"true\"><file type=\"apk\" url=\"" + host() + "/apk/new.apk\"/></update>");
		serve(null);
		// The check starts by itself after launch, so the test idles for up to 20000 ms until an
		// activity start is recorded.
		assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000));

		Intent install = shadowOf(activity).getNextStartedActivity();
		// The file is named after newestVersion, so version 2 gives 2.apk in the install folder.
		String path = SuperTools.getInstance().getInstallAPKPath() + "2.apk";
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(path, install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
		// The check's query carries versionCode=1 and unionId=1.
		assertEquals("/check/apk.xml?versionCode=1&unionId=1", server.requests.get(0));
	}

	@Test
	public void anAnswerOfferingNoNewerApkGoesOnAndTheCurrentApkIsDeleted() throws Exception
	{
		MainActivity activity = launch();
		File oldApk = put(SuperTools.getInstance().getInstallAPKPath() + "1.apk", "old");
		put("check/apk.xml", "<update newestVersion=\"2\" isUpdate=\"true\"/>");
		serve(null);
		Calls calls = new Calls();
		// This answer has no file entry, so the stored 1.apk is removed and the listener gets code
		// 0.
		new CheckAPKVersion(activity, calls).run();
		assertFalse(oldApk.exists());
		put("check/apk.xml", "<update newestVersion=\"2\" isUpdate=\"false\"><file type=\"apk\" url=\"x\"/></update>");
		new CheckAPKVersion(activity, calls).run();
		put("check/apk.xml", "<update newestVersion=\"1\" isUpdate=\"true\"><file type=\"apk\" url=\"x\"/></update>");
		new CheckAPKVersion(activity, calls).run();
		// isUpdate false, and a newestVersion of 1 that is no newer than the running 1, also end
		// in code 0. All three runs record the same entry.
		assertEquals("[0 yes, 0 yes, 0 yes]", calls.got.toString());
	}

	@Test
	public void aFailedCheckShowsTheErrorDialogAndGoesNoFurther() throws Exception
	{
		MainActivity activity = launch();
		Calls calls = new Calls();
		new CheckAPKVersion(activity, calls).run();
		// There is no server yet, so the status is -1. Below, a served check with no apk.xml gives
		// 404.
		assertError("-1");
		serve(null);
		new CheckAPKVersion(activity, calls).run();
		assertError("404");
		// The version "two" is not a number, so the check fails even though the fetch returned
		// 200.
		put("check/apk.xml", "<update newestVersion=\"two\" isUpdate=\"true\"><file url=\"x\"/></update>");
		new CheckAPKVersion(activity, calls).run();
		assertError("200");
		// No failure reaches the listener.
		assertTrue(calls.got.isEmpty());
	}

	private static void assertError(String status)
	{
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Text.getKey("Net"), dialog.getTitle());
		assertEquals(Text.getKey("Net_CallManager_ErrorNet") + " Error:" + status, dialog.getMessage());
		ShadowAlertDialog.reset();
	}
}
