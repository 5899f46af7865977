package proj.unions.general;

public class OrderIdCreator
{
	/**
	 * The six values joined with the current time in milliseconds, so that each order gets its own
	 * id.
	 */
	public static String createOrderId(int serverId, int loginId, long uuid, int unionId, int goodsId, int goodsNum)
	{
		return serverId + "_" + loginId + "_" + uuid + "_" + unionId + "_" + goodsId + "_" + goodsNum + "_" + System.currentTimeMillis();
	}
}
