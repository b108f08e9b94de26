/*
 * Empty supertype that the statistics record classes here extend; it holds no state.
 */
package callara.client.android.controller.statistics;

public class BaseStatistics {

}
