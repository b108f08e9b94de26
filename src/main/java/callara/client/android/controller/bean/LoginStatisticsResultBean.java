/*
 * StatisticsController copies disabled into its filter list and keeps ycid only when no id was
 * stored yet.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class LoginStatisticsResultBean extends StatisticsResultBean {

	/**
	 * ycid : 服务器分配的ycid
	 * disabled : 不需要上传的eventId
	 */

	public int ycid;
	public List<Integer> disabled;
}
