/*
 * Wraps the app's remote business endpoints behind one lazily created shared instance. Each method
 * fills a parameter map and hands it, with an endpoint constant, to HttpProtocolFactory. It then
 * turns the returned JSON string into a bean through GsonUtils. A null response string yields null
 * instead of a parse. The statistics store sends its signed uploads through login here.
 */
package callara.client.android.controller.store.remote;

import callara.client.android.controller.bean.AdListBean;
import callara.client.android.controller.bean.CheckVersionBean;
import callara.client.android.controller.bean.LoginStatisticsResultBean;
import callara.client.android.controller.bean.StartAdsBean;
import callara.client.android.controller.http.HttpProtocolFactory;
import callara.client.android.controller.http.HttpUrl;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.GsonUtils;

import java.util.HashMap;

public class HttpBusinessStore {

	/**
	 * Private so the holder's INSTANCE is the only object; callers go through getInstance().
	 */
	private HttpBusinessStore() {
	}

	/**
	 * The holder class is initialised only on the first getInstance() call, so the instance is
	 * built lazily and the JVM's class-initialisation lock keeps creation to one thread.
	 */
	private static class SingletonHolder {
		public static final HttpBusinessStore INSTANCE = new HttpBusinessStore();

	}

	public static HttpBusinessStore getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 获取开机广告
	 * 
	 * @return
	 * @throws ClientException
	 */
	public StartAdsBean getStartAds(String dpi) throws ClientException {
		// A fresh map per call, so concurrent calls share no request state; dpi is the only
		// caller-supplied value, the rest are fixed codes.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dpi", dpi);
		params.put("type", 4);
		params.put("plat", 1);// 平台，1为Android, 2为iPhone
		params.put("version", 100);
		String result = HttpProtocolFactory.getInstance().getResult(params, HttpUrl.URL_getStartAds);
		// A null body from the transport gives null here, so callers must check for null as well
		// as catch ClientException.
		return result != null ? GsonUtils.getInstance().parseIfNull(StartAdsBean.class, result) : null;
	}

	/**
	 * 公共广告
	 * 
	 * @return
	 * @throws ClientException
	 */
	public AdListBean getNormalAds() throws ClientException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 202);
		params.put("plat", 1);// 平台，1为Android, 2为iPhone
		params.put("version", 100);
		// Same pattern as getStartAds, but against the recommend-ads endpoint and without dpi.
		String result = HttpProtocolFactory.getInstance().getResult(params, HttpUrl.URL_getRecommendAds);
		return result != null ? GsonUtils.getInstance().parseIfNull(AdListBean.class, result) : null;
	}

	/**
	 * 版本检测更新
	 */

	public CheckVersionBean checkVersion() throws ClientException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 3);
		params.put("plat", 1);// 平台，1为Android, 2为iPhone
		params.put("version", 100);
		String result = HttpProtocolFactory.getInstance().getResult(params, HttpUrl.URL_checkVersion);
		return result != null ? GsonUtils.getInstance().parseIfNull(CheckVersionBean.class, result) : null;
	}

	/**
	 * Unlike the other calls, this goes through getFormResult and sends no type, plat or version. The
	 * content and time sent must be the exact values the sign was computed over.
	 */
	public LoginStatisticsResultBean login( String content, long time,String sign) throws ClientException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("time", time);
		params.put("sign", sign);
		String result = HttpProtocolFactory.getInstance().getFormResult(params, HttpUrl.URL_Interface);
		return result != null ? GsonUtils.getInstance().parseIfNull(LoginStatisticsResultBean.class, result) : null;
	}
}
