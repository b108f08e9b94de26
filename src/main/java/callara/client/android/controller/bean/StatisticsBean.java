package callara.client.android.controller.bean;

public class StatisticsBean {
	/**
	 * Defaults to 10002; LoginStatisticsBean uses 10001 and the list wrapper 99999.
	 */
	public long code = 10002;
	
	//云宠id(若无，初始为0)
	public long ycid;
	//用户id
	public long uid;
	//平台
	public int plat;
	//渠道号
	public int packetId;
	//App版本号
	public int appVersion;
	//应用编号
	public int appId;
	//事件编号
	public int eventId;
	//事件发生次数
	public int eventNum;
	//事件发生时间
	public long time;
	//键值对（可无）
	public String keyValues;
	/**
	 * 安装唯一标示符
	 */
	public String openUuid;

	//内容描述
	public String describ;
	//事件标题
	public String title;
	//事件内容
	public String trace;
}
