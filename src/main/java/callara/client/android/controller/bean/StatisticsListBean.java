/*
 * Batch of cached StatisticsBean entries with code starting at 99999; StatisticsController loads
 * it, saves it and posts it.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class StatisticsListBean {
	public long code = 99999;
	public List<StatisticsBean> datas;
}
