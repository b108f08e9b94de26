/*
 * Keeps small app-wide values in preferences through LocalPreferencesHelper, building a new helper
 * on each call so this singleton holds no state itself. Most values live in the "common" file,
 * while the statistics list lives alone in a "statistics" file under the key "common". Beans are
 * stored as JSON text made by GsonUtils and read back with parseIfNull. Only the installation-id
 * and statistics-id methods check for a null context before touching storage.
 */
package callara.client.android.controller.store.local;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.controller.bean.AdListBean;
import callara.client.android.controller.bean.StartAdsBean;
import callara.client.android.controller.bean.StatisticsListBean;
import callara.client.android.utils.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

public class LocalSystemStore {
    
    /**
     * These strings are the stored key names; renaming one leaves earlier saved values unreadable
     * under the new name.
     */
    public static final String STATISTICS_ID = "statisticsId";
    
    public static final String INSTALLATION_ID = "installationId";
    
    public static final String LAST_SERVER_TYPE = "lastServerType";
    
    public static final String LOGIN_SESSION_TIME = "loginSessionTime";
    
    public static LocalSystemStore getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Lazy holder: INSTANCE is built when getInstance first loads this class.
     */
    private static class SingletonHolder {
        public final static LocalSystemStore INSTANCE = new LocalSystemStore();
    }
    
    private LocalSystemStore() {}
    
    /**
     * 保存app初次安装的标识
     */
    public void saveInstallationId(Context context, String installationId) {
        // A null context or an empty id returns silently, leaving any stored id untouched.
        if(context == null || TextUtils.isEmpty(installationId)) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(INSTALLATION_ID, installationId);
    }
    
    /**
     * 获取app初次安装的标识
     */
    public String getInstallationId(Context context) {
        if (context == null) {
            return "";
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getString(INSTALLATION_ID);
    }
    
    public void saveStatisticsId(Context context, long statisticsId) {
        // Zero is treated as no id and is never written.
        if (context == null || statisticsId == 0) {
            return;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        helper.saveOrUpdate(STATISTICS_ID, statisticsId);
    }
    
    public long getStatisticsId(Context context) {
        if (context == null) {
            return 0;
        }
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        // Values below zero are clamped to 0, so a negative stored or default value reads as 0,
        // the same as a missing id; for example, -1 gives 0.
        return Math.max(0, helper.getLong(STATISTICS_ID));
    }
    
    public void saveStatistics(Context context, StatisticsListBean statisticsListBean) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "statistics");
        String json = GsonUtils.getInstance().parse(statisticsListBean);
        // The whole list is stored as one JSON string, replacing whatever was saved before.
        helper.saveOrUpdate("common", json);
    }
    public void clearStatistics(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "statistics");
        // Clears by writing an empty string under the key instead of removing it.
        helper.saveOrUpdate("common", "");
    }
    public StatisticsListBean getStatistics(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "statistics");
        // Reads the same file and key that saveStatistics and clearStatistics write.
        return GsonUtils.getInstance().parseIfNull(StatisticsListBean.class, helper.getString("common"));
    }
    public void saveDownloadApkId(Context context,long id){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        // Stored under a literal key in the common file and read back by getDownloadApkId.
        helper.saveOrUpdate("DownloadApkId", id); 
    }
    public long getDownloadApkId(Context context){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return  helper.getLong("DownloadApkId");
    }
    public void saveLaunchAd(Context context, StartAdsBean adBean){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        String json = GsonUtils.getInstance().parse(adBean);
        // Each save overwrites the previous launch ad; normal ads use the separate NormalAd key in
        // the same file.
        helper.saveOrUpdate("LaunchAd", json);
    }
    
    public StartAdsBean getLaunchAd(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return GsonUtils.getInstance().parseIfNull(StartAdsBean.class, helper.getString("LaunchAd"));
    }
    public void saveNormalAd(Context context, AdListBean adBean){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        String json = GsonUtils.getInstance().parse(adBean);
        helper.saveOrUpdate("NormalAd", json);
    }
    
    public  AdListBean getNormalAd(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return GsonUtils.getInstance().parseIfNull(AdListBean.class, helper.getString("NormalAd"));
    }
    
    public void setLauncherShortcut(Context context){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        // Only ever writes true, and no method here resets the flag.
        helper.saveOrUpdate("setLauncherShortcut", true);
    }
    /**
     * 是否添加了最近使用的标志
     * @return 已创建则返回true，否则返回false
     */
    public boolean isSetLauncherShortcut(Context context){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, "common");
        return helper.getBoolean("setLauncherShortcut");
    }
}
