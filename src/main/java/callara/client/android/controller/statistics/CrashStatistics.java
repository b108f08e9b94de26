/*
 * Plain public-field record of one crash: time, uid, title, describ and trace text.
 */
package callara.client.android.controller.statistics;

public class CrashStatistics extends BaseStatistics {
    public long time;
    public long uid;
    public String title;
    public String describ;
    public String trace;
}
