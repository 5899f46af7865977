package proj.unions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.uc.gamesdk.UCGameSdk;
import proj.unions.game.MainActivity;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.PropertiesData;
import updateserver.UpdateServer;

/**
 * Launches the client under Robolectric, serves the update server stand-in where the settings
 * point, and leaves no thread of the client running into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected UpdateServer server;
	private HttpServer answering;

	/** Each test starts with a new SDK stand-in and no exit dialog pending. */
	@Before
	public void reset() throws Exception
	{
		Field sdk = UCGameSdk.class.getDeclaredField("sSdk");
		sdk.setAccessible(true);
		sdk.set(null, new UCGameSdk());
		UCGameSdk.setPaidForTest(false);
		Field exiting = MainActivity.class.getDeclaredField("isExiting");
		exiting.setAccessible(true);
		exiting.set(null, false);
	}

	protected static MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static String host()
	{
		return PropertiesData.getInstance().getString("HOST_URL");
	}

	/** Serves root (the tmp folder when null) on the port that HOST_URL names. */
	protected void serve(File root) throws IOException
	{
		server = new UpdateServer(root == null ? tmp.getRoot() : root, URI.create(host()).getPort());
	}

	/** Answers every request on the port that HOST_URL names with handler alone. */
	protected void serveWith(HttpHandler handler) throws IOException
	{
		answering = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(host()).getPort()), 0);
		answering.createContext("/", handler);
		answering.start();
	}

	/** Launches and updates against stubs/server onto the game page, where ThirdLogin is ready. */
	protected MainActivity gamePage() throws Exception
	{
		MainActivity activity = launch();
		serve(new File("stubs/server"));
		assertTrue(idleUntil(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game, 20000));
		return activity;
	}

	/** Writes a file: an absolute path as it is, any other in the served folder (tmp). */
	protected File put(String path, byte[] data) throws IOException
	{
		File file = path.startsWith("/") ? new File(path) : new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	/** Serves an APK of size random bytes as apk/new.apk and returns its bytes. */
	protected byte[] putApk(int size, long seed) throws IOException
	{
		byte[] apk = new byte[size];
		new Random(seed).nextBytes(apk);
		put("apk/new.apk", apk);
		return apk;
	}

	protected File put(String path, String text) throws IOException
	{
		return put(path, text.getBytes("UTF-8"));
	}

	/** A zip of the given entries, each name followed by its text. */
	protected static byte[] zip(String... entries) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < entries.length; i += 2)
		{
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		return bytes.toByteArray();
	}

	protected static String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** Records what a worker reports, one "code msg" a call. */
	public static class Calls implements OnMyCallBack
	{
		public final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		public JSONObject json;

		@Override
		public void onReceive(String msg, int code, JSONObject json)
		{
			got.add(code + " " + msg);
			this.json = json;
		}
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

	/** What was logged under tag, one message an entry. */
	protected static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What the client has sent the C++ game, one "type | param | json" a message. */
	protected static List<String> engineMessages()
	{
		return logs("Cocos2dxHelper");
	}

	protected static boolean engineGot(String text)
	{
		return engineMessages().toString().contains(text);
	}

	@After
	public void settle() throws InterruptedException
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			for (StackTraceElement frame : thread.getStackTrace())
			{
				if (frame.getClassName().startsWith("proj.unions") && thread != Thread.currentThread())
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
		if (answering != null)
			answering.stop(0);
	}
}
