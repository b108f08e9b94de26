/*
 * Gets a single location fix from the AMap client and reports it to a ClientLocationListener in
 * two stages. Each request method first releases any earlier client, then builds a new one with
 * fresh options and starts it. The fix callback hands its work to AsyncQueueExecutor, which saves
 * and reports the raw coordinates. It then resolves province and city names, falling back to a
 * reverse geocode, and matches them against stored records through BusinessControllers. Finally it
 * saves and reports the full ClientLocation. Every listener call is posted to MainThreadExecutor.
 */
package callara.client.android.controller.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

import callara.client.android.BaseApplication;
import callara.client.android.controller.bean.CityBean;
import callara.client.android.controller.bean.ProvinceBean;
import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

@SuppressWarnings("unused")
public class ClientLocationManager {
    /**
     * Application context, so an Activity passed to the constructor is not kept.
     */
    private Context                         mContext;

    private ClientLocationListener          mClientLocationListener;
    /**
     * Null until a request starts and again after release; each request replaces it.
     */
    private AMapLocationClient              mLocationClient;

    public ClientLocationManager(Context context, ClientLocationListener locationListener) {
        mContext = context.getApplicationContext();
        mClientLocationListener = locationListener;
    }

    /** 释放 */
    public void release() {
        // The listener is unregistered before stop and destroy, and the field is nulled, so a
        // second call does nothing.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * Same as requestLocation except that address data is requested; quick=true turns off both the
     * forced Wi-Fi scan and GPS-first.
     */
    public void requestLocationAndAddress(boolean quick) {
        // Releasing first means the manager holds at most one AMap client at a time.
        release();

        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(mLocationListener); // 注册定位监听器
        /*
		 * 设置定位模式为Hight_Accuracy高精度模式。Battery_Saving为低功耗模式，
		 * Device_Sensors是仅设备模式。
		 */
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        option.setNeedAddress(true);
        // Asks for a single fix per request rather than continuous updates.
        option.setOnceLocation(true);
        //设置是否强制刷新WIFI
        option.setWifiActiveScan(!quick);
        //设置是否允许模拟位置
        option.setMockEnable(false);
        // GPS-first is used only when quick is false.
        option.setGpsFirst(!quick);

        mLocationClient.setLocationOption(option);

        mLocationClient.startLocation();
    }

    /**
     * Address data is turned off here, so empty province or city names in the fix lead the
     * callback to the reverse geocode branch.
     */
    public void requestLocation(boolean quick) {
        release();

        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(mLocationListener); // 注册定位监听器
        /*
		 * 设置定位模式为Hight_Accuracy高精度模式。Battery_Saving为低功耗模式，
		 * Device_Sensors是仅设备模式。
		 */
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        option.setNeedAddress(false);
        option.setOnceLocation(true);
        //设置是否强制刷新WIFI
        option.setWifiActiveScan(!quick);
        //设置是否允许模拟位置
        option.setMockEnable(false);
        option.setGpsFirst(!quick);

        mLocationClient.setLocationOption(option);

        mLocationClient.startLocation();
    }

    /** 定位结果回调 **/
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation aMapLocation) {
            // The work moves to AsyncQueueExecutor because the steps below include the blocking
            // getFromLocation call and the *Sync lookups.
            AsyncQueueExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (aMapLocation != null) {
                        // Only LOCATION_SUCCESS leads to saving and reporting; every other path
                        // ends in onError.
                        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            // 定位结果来源，如网络定位结果
                            int locationResultType = aMapLocation.getLocationType();
                            // The source type is only logged and does not change the result.
                            if (locationResultType == AMapLocation.LOCATION_TYPE_GPS) {
                                LogUtils.d("demo", "GPS定位结果");
                            } else if (locationResultType == AMapLocation.LOCATION_TYPE_AMAP) {
                                LogUtils.d("demo", "补偿定位结果");
                            } else if (locationResultType == AMapLocation.LOCATION_TYPE_CELL) {
                                LogUtils.d("demo", "CELL定位结果");
                            } else if (locationResultType == AMapLocation.LOCATION_TYPE_OFFLINE) {
                                LogUtils.d("demo", "离线定位结果");
                            } else if (locationResultType == AMapLocation.LOCATION_TYPE_FIX_CACHE) {
                                LogUtils.d("demo", "缓存定位结果");
                            } else if (locationResultType == AMapLocation.LOCATION_TYPE_WIFI) {
                                LogUtils.d("demo", "WIFI定位结果");
                            } else if (locationResultType == AMapLocation.LOCATION_TYPE_SAME_REQ) {
                                LogUtils.d("demo", "与上次定位结果高度相似");
                            } else {
                                LogUtils.d("demo", "未知来源的定位结果");
                            }

                            //获取纬度
                            double lat = aMapLocation.getLatitude();
                            //获取经度
                            double lng = aMapLocation.getLongitude();

                            // Capture time is the device clock when the callback runs, not the
                            // fix's own time.
                            ClientLatLng clientLatLng =  new ClientLatLng();
                            clientLatLng.latitude = lat;
                            clientLatLng.longitude = lng;
                            clientLatLng.time = System.currentTimeMillis();

                            // Coordinates are stored and reported before any name lookup, so a
                            // listener can get the coordinate onSuccess and then onError from a
                            // later step.
                            ClientLocationStore.getInstance().saveLastClientLatLng(clientLatLng);

                            callOnSuccess(clientLatLng);

                            String provinceStr = aMapLocation.getProvince();
                            String cityStr = aMapLocation.getCity();
                            // If either name is empty, a reverse geocode within 1000 metres is
                            // tried; any exception leaves the names as they were.
                            if (TextUtils.isEmpty(provinceStr) || TextUtils.isEmpty(cityStr)) {
                                try {
                                    GeocodeSearch geocoderSearch = new GeocodeSearch(BaseApplication.app);
                                    // The 1000 is the search radius in metres around the fix.
                                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 1000, GeocodeSearch.AMAP);
                                    RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
                                    provinceStr = regeocodeAddress.getProvince();
                                    cityStr = regeocodeAddress.getCity();
                                } catch (Exception e) {
                                }
                            }
                            if (!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr)) {
                                // When province and city are the same string, for example both
                                // "A", the district is used as the city name for the lookup.
                                if (provinceStr.equals(cityStr)) {
                                    cityStr = aMapLocation.getDistrict();
                                }
                                // Both names must match stored records; the saved names and ids
                                // come from those records, and the list positions are looked up by
                                // the stored names.
                                ProvinceBean oldProvince = BusinessControllers.getInstance().getProvinceByNameSync(provinceStr);
                                CityBean oldCity = BusinessControllers.getInstance().getCityByNameSync(cityStr);
                                if (oldProvince != null && oldCity != null) {
                                    ClientLocation clientLocation = new ClientLocation();
                                    clientLocation.provinceName = oldProvince.provinceName;
                                    clientLocation.provinceId = oldProvince.provinceID;

                                    clientLocation.provincePosition = BusinessControllers.getInstance().getProvincePositionByNameSync(clientLocation.provinceName);

                                    clientLocation.cityName = oldCity.name;
                                    clientLocation.cityId = oldCity.cityID;

                                    clientLocation.cityPosition = BusinessControllers.getInstance().getCityPositionByNameSync(clientLocation.cityName);

                                    clientLocation.district = aMapLocation.getDistrict();

                                    clientLocation.latitude = lat;
                                    clientLocation.longitude = lng;
                                    clientLocation.addr = aMapLocation.getAddress();
                                    clientLocation.street = aMapLocation.getRoad();
                                    clientLocation.time = System.currentTimeMillis();

                                    ClientLocationStore.getInstance().saveLastClientLocation(clientLocation);

                                    callOnSuccess(clientLocation);
                                }else {
                                    // A province or city that has no stored match is reported as
                                    // an error.
                                    callOnError();
                                }
                            }else {
                                callOnError();
                            }
                        } else if (aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                            // Permission failures carry an IllegalAccessException cause so a
                            // listener can tell them apart; other errors pass a null cause.
                            LogUtils.d("demo", "定位权限有问题");
                            callOnError(new IllegalAccessException("定位权限有问题"));
                        }else{
                            LogUtils.d("demo", "定位错误:" + aMapLocation.getErrorCode());
                            callOnError();
                        }
                    } else {
                        // A null fix is treated as a plain error.
                        LogUtils.d("demo", "定位错误");
                        callOnError();
                    }
                }
            });
        }
    };

    /**
     * A null argument posts nothing; the listener is checked when the task runs on the main
     * thread.
     */
    private void callOnSuccess(final ClientLatLng clientLatLng) {
        if (clientLatLng != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(mClientLocationListener != null) {
                        mClientLocationListener.onSuccess(ClientLocationManager.this, clientLatLng);
                    }
                }
            });
        }
    }

    /**
     * Second stage of success, posted to the main thread like the coordinate stage.
     */
    private void callOnSuccess(final ClientLocation clientLocation) {
        if (clientLocation != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(mClientLocationListener != null) {
                        mClientLocationListener.onSuccess(ClientLocationManager.this, clientLocation);
                    }
                }
            });
        }
    }

    /**
     * Error with no cause, wrapped as ClientException(null).
     */
    private void callOnError() {
        callOnError(null);
    }

    /**
     * Posts to the main thread even when t is null.
     */
    private void callOnError(final Throwable t) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(mClientLocationListener != null) {
                    mClientLocationListener.onError(ClientLocationManager.this, new ClientException(t));
                }
            }
        });
    }

    /**
     * The two onSuccess overloads match the two stages; one request can call the coordinate one
     * and then either the location one or onError.
     */
    public static interface ClientLocationListener {
        public void onSuccess(ClientLocationManager manager, ClientLatLng clientLatLng);
        public void onSuccess(ClientLocationManager manager, ClientLocation clientLocation);
        public void onError(ClientLocationManager manager, ClientException clientException);
    }
}
