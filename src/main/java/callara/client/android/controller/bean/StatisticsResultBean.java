/*
 * Carries the response status; StatisticsController's login accepts only the value 200.
 */
package callara.client.android.controller.bean;

public class StatisticsResultBean {

	public int status;
}
