/*
 * Checks how the numbered log files rotate when a run starts, and that setting SuperTools.isDebug
 * to false keeps both log calls from writing.
 */
package proj.unions.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import proj.unions.AppRun;

public class LTest extends AppRun
{
	@Test
	public void theFirstLogOfARunRotatesTheFiles() throws Exception
	{
		launch();
		Field isInit = L.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		// Clearing the private isInit flag makes the next log call count as the first of a run.
		isInit.set(null, false);
		String dir = L.getLogPath();
		for (int i = 1; i <= 50; i++)
			put(dir + "log_" + i, "run " + i);

		L.d("now");
		L.d("again");
		assertEquals("now\nagain\n", read(dir + "log_1"));
		assertEquals("run 1", read(dir + "log_2"));
		// Each old file moved up one place, so log_49 became log_50 and log_1 restarted with this
		// run's lines.
		assertEquals("run 49", read(dir + "log_50"));
		L.d2("special");
		assertTrue(read(dir + "MSL.tmp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d->special\n"));
		assertEquals("run 1", read(dir + "log_2"));

		SuperTools.isDebug = false;
		try
		{
			L.d("off");
			L.d2("off");
		}
		finally
		{
			SuperTools.isDebug = true;
		}
		assertFalse(read(dir + "log_1").contains("off"));
		assertFalse(read(dir + "MSL.tmp").contains("off"));
	}
}
