/*
 * Sends usage statistics to the server as signed JSON. Each method serialises a bean with
 * GsonUtils and stamps it with the current time in milliseconds. It signs the string content + "@"
 * + time + "@" through NativeLibUtil using the application context. It then posts content, time
 * and sign through HttpBusinessStore.login. Any exception along the way, including a
 * ClientException from the transport, is replaced by an HttpException with code 0 and a fixed
 * network-error message.
 */
package callara.client.android.controller.store.remote;

import callara.client.android.BaseApplication;
import callara.client.android.controller.bean.LoginStatisticsBean;
import callara.client.android.controller.bean.LoginStatisticsResultBean;
import callara.client.android.controller.bean.StatisticsBean;
import callara.client.android.controller.bean.StatisticsListBean;
import callara.client.android.controller.bean.StatisticsResultBean;
import callara.client.android.controller.exception.HttpException;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.GsonUtils;

import yourpet.client.android.sign.NativeLibUtil;

public class HttpStatisticsStore {
    
    /**
     * Copies the device and user details into a LoginStatisticsBean, with appId fixed at 4, and
     * returns the server's parsed reply, or null when the transport returns no body.
     */
    public LoginStatisticsResultBean login(
            long ycid,
            String mac,
            int plat,
            String osVersion,
            String language,
            String deviceName,
            String dpi,
            String net,
            int packetId,
            int appVersion,
            String openUuid,
            String imsi,
            String carrier,
            long cityId
    ) throws ClientException {
       
        try {
            LoginStatisticsBean loginStatisticsBean = new LoginStatisticsBean();
            loginStatisticsBean.ycid = ycid; // 用户ID
            loginStatisticsBean.mac = mac;   // Mac地址
            loginStatisticsBean.plat = plat; // 终端类型
            loginStatisticsBean.osVersion = osVersion; // 操作系统版本
            loginStatisticsBean.language = language;   // 系统语言
            loginStatisticsBean.deviceName = deviceName;        // 设备名
            loginStatisticsBean.dpi = dpi;
            loginStatisticsBean.net = net; // 网络类型
            loginStatisticsBean.packetId = packetId;
            loginStatisticsBean.appVersion = appVersion;
            loginStatisticsBean.openUuid = openUuid; // 设备ID
            loginStatisticsBean.imsi = imsi; // sim卡的imsi
            loginStatisticsBean.carrier = carrier; // 运营商
            loginStatisticsBean.cityId = cityId;
            loginStatisticsBean.appId = 4;
            
            String content = GsonUtils.getInstance().parse(loginStatisticsBean);
            // Read once and reused for both the signed string and the request, so the two cannot
            // differ by a clock tick.
            long time = System.currentTimeMillis();
            String sign = NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), content + "@" + time + "@", 2);
            return HttpBusinessStore.getInstance().login(content, time, sign);
        } catch (Exception e) {
            // The caught exception is dropped, so callers see only this message and code 0.
            throw new HttpException(0, "您的网络不给力,请检查网络");
        }
    }
    
    

    /**
     * Uploads one statistics record; returns true only when the reply's status is 200, and false
     * for any other status.
     */
    public boolean postSingle(StatisticsBean statisticsBean) throws ClientException {

        try {
            String content = GsonUtils.getInstance().parse(statisticsBean);
            long time = System.currentTimeMillis();
            String sign = NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), content + "@" + time + "@", 2);

            StatisticsResultBean statisticsResultBean = HttpBusinessStore.getInstance().login(content, time, sign);
            // If login returned null, reading status throws, and the catch below turns that into
            // the HttpException.
            return statisticsResultBean.status == 200;
        } catch (Exception e) {
            throw new HttpException(0, "您的网络不给力,请检查网络");
        }
    }
    
    /**
     * Same flow as postSingle, but the whole StatisticsListBean is serialised into one content
     * string, so the batch is signed and sent as a single request.
     */
    public boolean postMultiple(StatisticsListBean statisticsBeans) throws ClientException {
        try {
            String content = GsonUtils.getInstance().parse(statisticsBeans);
            long time = System.currentTimeMillis();
            String sign = NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), content + "@" + time + "@", 2);

            StatisticsResultBean statisticsResultBean = HttpBusinessStore.getInstance().login(content, time, sign);
            return statisticsResultBean.status == 200;
        } catch (Exception e) {
            throw new HttpException(0, "您的网络不给力,请检查网络");
        }
    }

    

}
