/*
 * Builds event records stamped with an id and the creation time in milliseconds, with parameters
 * carried as one string. Callers either pass that string directly or pass a map, which is turned
 * into JSON object text and then emptied.
 */
package callara.client.android.controller.statistics;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonStatistics extends BaseStatistics {
    public int eventId;
    /**
     * {"key1":"value1","key2":"value2"}
     */
    public String keyValues;
    /**
     * system time when the event is triggered
     */
    public long time;
    
    /**
     * 如果你的统计没有参数需要传递，那么请使用这个构造对象函数
     */
    public static CommonStatistics newCommonStatistics(int eventId) {
        // Delegates with an empty string, so keyValues is "" rather than null.
        return newCommonStatistics(eventId, "");
    }
    public static CommonStatistics newCommonStatistics(int eventId, Map<String,Object> keyValues) {
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        commonStatistics.time = System.currentTimeMillis();
        try {
            if(keyValues != null){
                Set<String> set = keyValues.keySet();
                JSONObject jsonObject = new JSONObject();
                for(String key : set){
                    jsonObject.put(key, keyValues.get(key));
                }
                commonStatistics.keyValues = jsonObject.toString();
            }else{
                commonStatistics.keyValues = "";
            }
        } catch (Exception e) {
            // on failure keyValues stays unset
        }finally{
            // Runs even after a failure, so the caller's map is emptied in every case and must not
            // be reused afterwards.
            if (keyValues != null) {
                keyValues.clear();
            }
        }
        return commonStatistics;
    }
    public static CommonStatistics newCommonStatistics(int eventId, String params) {
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        commonStatistics.time = System.currentTimeMillis();
        // params is stored as given, so a null here leaves keyValues null.
        commonStatistics.keyValues = params;
        return commonStatistics;
    }
}
