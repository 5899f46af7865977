/*
 * Follows the update page through a resource download in which one listed file is served and the
 * other is not. The page shows the downloading message and a bar whose width follows ResManager's
 * percent. It ends when the missing file brings up the error dialog, and the new res version is
 * not stored.
 */
package proj.unions.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import proj.unions.AppRun;
import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class ResManagerTest extends AppRun
{
	@Test
	public void thePageShowsTheProgressUntilAFileFailsForGood() throws Exception
	{
		launch();
		put("check/apk.xml", "<update newestVersion=\"1\" isUpdate=\"false\"/>");
		// The res half, 1509170000, is newer than the seeded 1509161500, so the resource update
		// starts.
		put("check/res.xml", "<update newestVersion=\"1509161500,1509170000\" needUpdate=\"true\" cdn=\"" + host() + "/\"><file url=\"x\"/></update>");
		put("zip_pkm/versions.txt", "/data/good.txt,1\n/data/missing.txt,2\n");
		put("zip_pkm/data/good.txt.zip", zip("good.txt", "G"));
		serve(null);
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_UpdateRes, 5000));
		RelativeLayout page = MainActivity.getCurLayout();
		TextView message = (TextView) page.getChildAt(1);
		View bar = page.getChildAt(2);
		String downloading = Text.getKey("Net_DownloadRes");
		assertTrue(idleUntil(() -> message.getText().toString().startsWith(downloading + "."), 10000));

		assertTrue(ResManager.mCountPercent > 0);
		// The cast truncates, so for example a percent of 0.5 times a length of 601 gives a width
		// of 300.
		assertEquals((int) (ResManager.mCountPercent * ResManager.mImageTotalLength), bar.getLayoutParams().width);
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		assertEquals(Text.getKey("Net_CallManager_ErrorResD"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNotEquals("1509170000", SuperTools.getInstance().readLocalFile("clientVersion_res"));
	}
}
