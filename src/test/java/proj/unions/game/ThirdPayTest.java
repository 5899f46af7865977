/*
 * Drives the Third_Recharge_C2J message through CPPManager into the SDK's pay call, then checks
 * the SDK log, the L log and the console. pay() sends the order, runs the main looper and returns
 * what was logged under the UCGameSdk tag. The payments whose answers are checked come after
 * MainActivity.ucSdkInit.
 */
package proj.unions.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import cn.uc.gamesdk.UCGameSdk;
import proj.unions.AppRun;
import proj.unions.cppmanager.CPPManager;

public class ThirdPayTest extends AppRun
{
	private static JSONObject order() throws Exception
	{
		return new JSONObject("{serverId:'3', loginId:'9', uuid:'123456', roleName:'hero', roleLv:12, itemId:'60',"
				+ " itemName:'gold', itemPrice:6, itemNum:10, extraMsg:'', paymentType:'sdk'}");
	}

	private static String pay(JSONObject order)
	{
		CPPManager.getInstance().recv("Third_Recharge_C2J", "", order);
		// Runs the work queued on the main looper, so the answer the SDK posts there is handled
		// before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		return logs("UCGameSdk").toString();
	}

	@Test
	public void aRechargeMessagePaysTheOrderThroughTheSdk() throws Exception
	{
		gamePage();
		MainActivity.ucSdkInit();
		shadowOf(Looper.getMainLooper()).idle();
		// Amount 60.0 is itemPrice 6 times itemNum 10. customInfo begins with serverId 3 and holds
		// uuid 123456, itemId 60 and itemNum 10, then ends in digits.
		assertTrue(pay(order()).matches("(?s).*pay customInfo=3_0_123456_1_60_10_\\d+ roleId=123456 roleName=hero grade=12 amount=60\\.0\\b.*"));
	}

	@Test
	public void onlyAPaidAnswerIsPrintedAndABadOrderStartsNoPayment() throws Exception
	{
		gamePage();
		assertTrue(pay(order()).contains("pay "));
		assertTrue(logs("L").toString().contains("没有初始化完成"));
		MainActivity.ucSdkInit();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			pay(order());
			assertEquals("", out.toString());
			UCGameSdk.setPaidForTest(true);
			pay(order());
			// Only the paid answer reaches the console, and its text ends with amount 60.0, pay
			// way 1 and the pay-way name from the SDK's order.
			assertTrue(out.toString().endsWith(",60.0,1,stand-in"));
		}
		finally
		{
			System.setOut(console);
		}

		// Cleared so that the log lines of the earlier payments can't count in the checks below
		// that look for no payment.
		ShadowLog.clear();
		JSONObject missing = order();
		missing.remove("itemNum");
		assertFalse(pay(missing).contains("pay "));
		// A uuid that is not a number may throw NumberFormatException. Either way, no payment may
		// be logged.
		try
		{
			pay(order().put("uuid", "abc"));
		}
		catch (NumberFormatException expected)
		{
		}
		assertFalse(logs("UCGameSdk").toString().contains("pay "));
	}
}
