/*
 * Empty statistics type that extends the base and adds no fields or behavior.
 */
package callara.client.android.controller.statistics;

public class LoginStatistics extends BaseStatistics {

}
