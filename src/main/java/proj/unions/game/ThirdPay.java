/*
 * Starts a UC SDK payment for one in-game purchase. run parses the role and item arguments into
 * instance fields, computes the total as unit price times count, and builds an order id from the
 * server id, login id, role id, the UNION_ID property, item id and count. It then calls ucSdkPay,
 * which copies those fields into a PaymentInfo and passes it to the SDK together with
 * payResultListener. The listener only logs results. The activity is held in a static field that
 * every call to run overwrites.
 */
package proj.unions.game;

import android.app.Activity;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;

import proj.unions.general.L;
import proj.unions.general.OrderIdCreator;
import proj.unions.general.PropertiesData;
import proj.unions.general.SpaceRemover;
import proj.unions.general.SuperTools;

/**
 * UC支付
 * 
 */
public class ThirdPay {

	/**
	 * Returns a new, separate instance on every call.
	 */
	public static ThirdPay create() {
		return new ThirdPay();
	}

	/**
	 * Static, so all instances share it, and each run replaces it with the current activity from
	 * SuperTools.
	 */
	private static Activity mActivity = null;

	private String mOrderId; // 订单号
	private String mExtraMsg; // 额外信息
	private float mGoodsPrice; // 商品单价
	/**
	 * Set in run; for example, price 6 and count 3 give 18.0.
	 */
	private float mAmount = 0; // 价格
	private int mGoodsId; // 商品编号
	private String mGoodsName; // 商品名称
	private int mGoodsNum; // 商品数量
	private String mNickName; // 角色名称
	private int mLevel; // 角色等级
	private long mUuid; // 角色id
	/**
	 * Not reassigned in this class, so generated order ids always use 0 here.
	 */
	private int mLoginId = 0; // 登录id
	private int mServerId; // 服务器id

	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int statusCode, OrderInfo orderInfo) {
			// A status of -10 only writes a debug line, and nothing is retried.
			if (statusCode == -10) {
				L.d("=============支付的时候发现没有初始化完成！！！！！");
			}

			// A success result with a non-null order only prints its id, amount and pay-way
			// fields.
			if (statusCode == 0 && orderInfo != null) {
				String cpOrderId = orderInfo.getOrderId();
				float orderAmount = orderInfo.getOrderAmount();
				int payWay = orderInfo.getPayWay();
				String payWayName = orderInfo.getPayWayName();
				System.out.print(cpOrderId + "," + orderAmount + "," + payWay
						+ "," + payWayName);
			}

		}
	};

	/**
	 * A non-numeric serverId, uuid, itemId or UNION_ID makes parseInt or parseLong throw
	 * NumberFormatException before the SDK is called.
	 */
	public void run(String serverId, String uuid, String roleName, int roleLv,
			String itemId, String itemName, int itemPrice, int itemNum,
			String extraMsg, String paymentType) {
		mActivity = SuperTools.getInstance().getCurActivity();
		String userDefineInfo = SpaceRemover.remove(serverId + "#" + uuid);
		L.d("======userDefineInfo:" + userDefineInfo);

		mServerId = Integer.parseInt(serverId);

		mUuid = Long.parseLong(uuid);
		mNickName = roleName;
		mLevel = roleLv;

		mGoodsId = Integer.parseInt(itemId);
		mGoodsName = itemName;
		mGoodsPrice = itemPrice;
		mGoodsNum = itemNum;
		// The int price is widened to float before it is multiplied.
		mAmount = mGoodsPrice * mGoodsNum;

		int unionId = Integer.parseInt(PropertiesData.getInstance().getString(
				"UNION_ID"));
		mOrderId = OrderIdCreator.createOrderId(mServerId, mLoginId, mUuid,
				unionId, mGoodsId, mGoodsNum);

		ucSdkPay();
	}

	private void ucSdkPay() {
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setCustomInfo(mOrderId);
		pInfo.setRoleId(mUuid + "");
		pInfo.setRoleName(mNickName);
		pInfo.setGrade(mLevel + "");
		pInfo.setAmount(mAmount);

		try {
			// The listener is a field initializer, so it is non-null when it is passed here.
			UCGameSdk.defaultSdk().pay(pInfo, payResultListener); // 支付
		} catch (UCCallbackListenerNullException e1) {
		}
	}
}
