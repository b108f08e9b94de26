/*
 * Routes statistics events: common events go to Umeng at once, then each event runs on a
 * background queue that logs in when needed, caches crash reports in local storage and uploads the
 * cache. Login results refresh an in-memory list of disabled event ids, and each upload drops
 * events whose id is in that list. Login and crash events force an upload of the cache; other
 * events upload only once the cache holds five or more entries. A successful upload clears the
 * whole cache; a failed one keeps it for a later attempt.
 */
package callara.client.android.controller.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.BaseApplication;
import callara.client.android.controller.bean.LoginStatisticsResultBean;
import callara.client.android.controller.bean.StatisticsBean;
import callara.client.android.controller.bean.StatisticsListBean;
import callara.client.android.controller.controller.core.BaseControllers;
import callara.client.android.controller.location.ClientLocation;
import callara.client.android.controller.location.ClientLocationStore;
import callara.client.android.controller.statistics.BaseStatistics;
import callara.client.android.controller.statistics.CommonStatistics;
import callara.client.android.controller.statistics.CrashStatistics;
import callara.client.android.controller.statistics.LoginStatistics;
import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.controller.store.remote.HttpStatisticsStore;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;

import java.util.ArrayList;
import java.util.List;

public class StatisticsController extends BaseControllers {
	
	/**
	 * Cache size that triggers an upload for events other than login and crash; four cached
	 * entries wait, five are posted.
	 */
	public static final int MAX_BUFFER_STATISTICS_COUNT = 5;
	
	private HttpStatisticsStore mHttpStatisticsStore;
	/**
	 * Event ids the server marked as not to upload; empty until the first successful login, so
	 * nothing is filtered before then.
	 */
	private List<Integer> mDisabledStatistics;
	
	/**
	 * Holder idiom: the instance is created when getInstance first touches this class.
	 */
	private static class SingletonHolder {
		public static final StatisticsController INSTANCE = new StatisticsController();
	}

	public static StatisticsController getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private StatisticsController() {
		mDisabledStatistics = new ArrayList<Integer>();
		mHttpStatisticsStore = new HttpStatisticsStore();
	}
	
	/**
	 * Does nothing for null. The Umeng call runs on the calling thread and needs a top activity;
	 * the rest is queued.
	 */
	public void onStatisticsEvent(final BaseStatistics event) {
		if(event!=null) {
			if(event instanceof CommonStatistics) {
				Activity activity = ActivitiesHelper.getInstance().getTopActivity();
				if(activity!=null) {
					CommonStatistics commonStatistics = (CommonStatistics)event;
					// Sends keyValues only when it is not null or empty, using the event id as the
					// Umeng event name.
					if(TextUtils.isEmpty(commonStatistics.keyValues)) {
						MobclickAgent.onEvent(activity, String.valueOf(commonStatistics.eventId));
					} else {
						MobclickAgent.onEvent(activity, String.valueOf(commonStatistics.eventId), commonStatistics.keyValues);
					}
				}
			}
			AsyncQueueExecutorWithHttp.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					LogUtils.d("statistics", "收到事件");
					try {
						// Set for login and crash events so the cache is uploaded regardless of
						// its size.
						boolean isAllUpload = false;
						if(event instanceof LoginStatistics) {
							isAllUpload = true;
							LogUtils.d("statistics", "启动事件");
							long ycid = BaseApplication.app.getStatisticsId();
							// No stored id yet: login activates the client and the returned ycid
							// is saved; with an existing id, login only refreshes the disabled
							// list.
							if(ycid==0) {
								LogUtils.d("statistics", "没有YCID,调用激活接口");
								LoginStatisticsResultBean loginStatisticsResultBean = login();
								// A failed login ends this run without uploading, so cached events
								// wait for a later event.
								if(loginStatisticsResultBean==null) {
									return;
								}
								ycid = loginStatisticsResultBean.ycid;
								// Cleared before addAll so the list mirrors the latest server
								// answer instead of growing.
								mDisabledStatistics.clear();
								mDisabledStatistics.addAll(loginStatisticsResultBean.disabled);
								//保存ycid
								LocalSystemStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
								LogUtils.d("statistics", "激活成功:"+ycid);
							} else {
								LogUtils.d("statistics", "有YCID,调用启动接口:"+ycid);
								LoginStatisticsResultBean loginStatisticsResultBean = login();
								if(loginStatisticsResultBean==null) {
									return;
								}
								mDisabledStatistics.clear();
								mDisabledStatistics.addAll(loginStatisticsResultBean.disabled);
								LogUtils.d("statistics", "启动成功: "+ycid);
							}
						} else if(event instanceof CrashStatistics) {
							isAllUpload = true;
							LogUtils.d("statistics", "错误事件");
							CrashStatistics crashStatistics = (CrashStatistics)event;
							// Crash reports are stored, not sent directly; ycid is read before any
							// activation below, so it is 0 when no id exists yet, and eventId
							// stays 0.
							StatisticsBean statistics = new StatisticsBean();
							statistics.ycid = BaseApplication.app.getStatisticsId();
							statistics.plat = 1;
							statistics.packetId = BaseApplication.app.getPackageChannelId();
							statistics.appVersion = 100;
							statistics.time = crashStatistics.time;
							statistics.openUuid = BaseApplication.app.getInstallationId();
							statistics.describ = crashStatistics.describ;
							statistics.trace = crashStatistics.trace;
							statistics.title = crashStatistics.title;
							statistics.appId = 4;
							// Appends to whatever is already cached, creating the container and
							// its list when missing, then writes it back.
							StatisticsListBean statisticses = LocalSystemStore.getInstance().getStatistics(BaseApplication.app);
							if(statisticses==null) {
								statisticses = new StatisticsListBean();
							}
							if(statisticses.datas==null) {
								statisticses.datas = new ArrayList<StatisticsBean>(1);
							}
							LogUtils.d("statistics", "保存错误事件到文件");
							statisticses.datas.add(statistics);
							LocalSystemStore.getInstance().saveStatistics(BaseApplication.app, statisticses);
							
							//保存完错误事件，判断ycid是否存在
							long ycid = BaseApplication.app.getStatisticsId();
							// The report was saved before this check, so a failed login still
							// leaves it in the cache for a later upload.
							if(ycid==0) {
								LogUtils.d("statistics", "没有YCID,调用激活接口:"+ycid);
								LoginStatisticsResultBean loginStatisticsResultBean = login();
								if(loginStatisticsResultBean==null) {
									return;
								}
								ycid = loginStatisticsResultBean.ycid;
								mDisabledStatistics.clear();
								mDisabledStatistics.addAll(loginStatisticsResultBean.disabled);
								//保存ycid
								LocalSystemStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
							}
						}
						//需要全部上传或缓存数量达到5个时上传
						StatisticsListBean statisticses = LocalSystemStore.getInstance().getStatistics(BaseApplication.app);
						// Reloads the cache so the crash just written is included; a missing cache
						// or list skips the upload.
						if(statisticses!=null && statisticses.datas!=null && (isAllUpload || (statisticses.datas.size()>=MAX_BUFFER_STATISTICS_COUNT))) {
							//将所有事件一次性上传
							LogUtils.d("statistics", "上传缓存文件中的所有事件");
							// A single entry goes through postSingle; a disabled lone entry is
							// left in the cache untouched.
							if(statisticses.datas.size()==1) {
								StatisticsBean statistics = statisticses.datas.get(0);
								if(!mDisabledStatistics.contains(statistics.eventId)) {
									//经过过滤后，只有一个事件
									LogUtils.d("statistics", "经过过滤后,只有一个事件上传");
									if(mHttpStatisticsStore.postSingle(statistics)) {
										LogUtils.d("statistics", "事件上传完成");
										// Cleared only after the post reports success.
										LocalSystemStore.getInstance().clearStatistics(BaseApplication.app);
									} else {
										LogUtils.d("statistics", "事件上传失败");
									}
								} else {
									LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
								}
							} else {
								// Keeps only enabled events; ids 1,2,2,3,4 with 2 disabled leave
								// three to post.
								List<StatisticsBean> statisticsBeans = new ArrayList<StatisticsBean>(10);
								for(StatisticsBean statistics : statisticses.datas) {
									if(!mDisabledStatistics.contains(statistics.eventId)) {
										statisticsBeans.add(statistics);
									}
								}
								if(!statisticsBeans.isEmpty()) {
									statisticses = new StatisticsListBean();
									statisticses.datas = statisticsBeans;
									
									//经过过滤后，存在事件
									LogUtils.d("statistics", "经过过滤后,有"+statisticsBeans.size()+"个事件上传");
									// On success the whole cache is cleared, including entries
									// dropped by the filter.
									if(mHttpStatisticsStore.postMultiple(statisticses)) {
										LogUtils.d("statistics", "事件上传完成");
										LocalSystemStore.getInstance().clearStatistics(BaseApplication.app);
									} else {
										LogUtils.d("statistics", "事件上传失败");
									}
								} else {
									LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
								}
							}
						} else {
							LogUtils.d("statistics", "缓存文件中没有事件");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Collects device, network, channel and location details, with plat 1 and appVersion 100, and
	 * calls the remote login; returns the result only when status is 200, otherwise null, and null
	 * on any exception.
	 */
	private LoginStatisticsResultBean login() {
		try {
			final long ycid = BaseApplication.app.getStatisticsId();
			final String mac = DeviceUtils.getMac(BaseApplication.app);
			final int plat = 1;
			final String osVersion = AndroidUtils.getPlatformVersion();
			final String language = DeviceUtils.getLanguage(BaseApplication.app);
			final String deviceName = DeviceUtils.getDeviceModel();
			final String dpi = ScreenUtils.getScreenSize(BaseApplication.app);
			final String net = String.valueOf(NetworkUtils.getNetworkType(BaseApplication.app));
			final int packetId = BaseApplication.app.getPackageChannelId();
			final int appVersion = 100;
			final String openUuid = BaseApplication.app.getInstallationId();
			final String imsi = DeviceUtils.getIMSI(BaseApplication.app);
			final String carrier = NetworkUtils.getSimOperatorInfo(BaseApplication.app);
			// Stays 0 when no last location is known.
			long cityId = 0;
			ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
			if(clientLocation!=null) {
				cityId = ClientLocationStore.getInstance().getLastClientLocation().cityId;
			}
			LoginStatisticsResultBean bean = mHttpStatisticsStore.login(ycid, mac, plat, osVersion, language, deviceName, dpi, net,
					packetId, appVersion, openUuid,  imsi, carrier, cityId);
			if(bean!=null && bean.status==200) {
				return bean;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
}
