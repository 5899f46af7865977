package proj.unions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import proj.unions.game.MainActivity;
import proj.unions.general.PropertiesData;
import updateserver.UpdateServer;

/**
 * Launches the client under Robolectric, serves the update server stand-in where the settings
 * point, and leaves no thread of the client running into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun
{
	private UpdateServer server;

	protected static MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Serves root on the port that HOST_URL names. */
	protected void serve(File root) throws IOException
	{
		server = new UpdateServer(root, URI.create(PropertiesData.getInstance().getString("HOST_URL")).getPort());
	}

	/** Runs the UI thread's tasks until done answers true or ms pass. */
	protected static boolean idleUntil(Callable<Boolean> done, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.call() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return done.call();
	}

	/** What the client has sent the C++ game, one "type | param | json" a message. */
	protected static List<String> engineMessages()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxHelper"))
			messages.add(item.msg);
		return messages;
	}

	@After
	public void settle() throws InterruptedException
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			for (StackTraceElement frame : thread.getStackTrace())
			{
				if (frame.getClassName().startsWith("proj.unions"))
				{
					// The SDK-init wait skips init when interrupted; the rest end by themselves.
					if (frame.getClassName().startsWith(MainActivity.class.getName()))
						thread.interrupt();
					thread.join(5000);
					break;
				}
			}
		}
		if (server != null)
			server.stop();
	}
}
