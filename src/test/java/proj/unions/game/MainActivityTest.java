package proj.unions.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import proj.unions.AppRun;

public class MainActivityTest extends AppRun
{
	@Test
	public void launchGoesFromSplashThroughUpdateToGamePage() throws Exception
	{
		launch();
		assertEquals(MainActivity.S_ShowPic, MainActivity.getCurPageIndex());
		serve(new File("stubs/server"));
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_UpdateRes, 5000));
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game, 20000));
	}
}
