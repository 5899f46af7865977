import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import proj.unions.AppRun;

/**
 * The start, not a test (mvn -Pstart test): runs the client under Robolectric, its host here,
 * against the update server stand-in over stubs/server: splash, update, game page, then the SDK
 * init that MainActivity starts 15 s after launch, the login and the login notice to the engine.
 * It prints all that the client logs and every message it sends the engine.
 */
public class Start extends AppRun
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		launch();
		serve(new File("stubs/server"));
		assertTrue("no login reached the engine", idleUntil(() -> engineMessages().toString().contains("Third_NoticeLogin_J2C"), 60000));
	}
}
