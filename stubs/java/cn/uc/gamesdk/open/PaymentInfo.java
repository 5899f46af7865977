/*
 * Stand-in for the channel game SDK's payment request (the SDK can't be had here).
 */
package cn.uc.gamesdk.open;

/**
 * Holds the values that are set; only amount can be read back, and toString prints them all.
 */
public class PaymentInfo
{
	private String customInfo;
	private String roleId;
	private String roleName;
	private String grade;
	private float amount;

	public void setCustomInfo(String customInfo) { this.customInfo = customInfo; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setGrade(String grade) { this.grade = grade; }
	public void setAmount(float amount) { this.amount = amount; }
	public float getAmount() { return amount; }

	@Override
	public String toString()
	{
		return "customInfo=" + customInfo + " roleId=" + roleId + " roleName=" + roleName + " grade=" + grade + " amount=" + amount;
	}
}
