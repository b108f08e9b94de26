/*
 * Groups device, app, location and user ids for a statistics login call; code starts at 10001
 * unless reassigned.
 */
package callara.client.android.controller.bean;

public class LoginStatisticsBean {
	public int code = 10001;
	public String openUuid;
	public int plat;
	public String dpi;
	public String net;
	public String deviceName;
	public int packetId;
	public int appVersion;
	public int appId;
	public String mac;
	public String imsi;
	public String carrier;
	public String language;
	public String osVersion;
	public long ycid;
	public long uid;
	public long cityId;
}
