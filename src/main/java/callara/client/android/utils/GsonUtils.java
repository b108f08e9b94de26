/*
 * One shared Gson instance that turns objects into JSON text and JSON text back into objects of a
 * given class.
 */
package callara.client.android.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private final Gson mGson = new Gson();

    private static class SingletonHolder {
        public static final GsonUtils INSTANCE = new GsonUtils();
    }

    public static GsonUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null object gives the JSON text "null", whereas parseIfNull(Object) gives null instead.
     */
    public String parse(Object object) {
        return mGson.toJson(object);
    }

    /**
     * Null for an empty or unreadable string.
     */
    public <T> T parseIfNull(Class<T> clazz, String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON or a type mismatch throws inside Gson, and the catch turns that into
            // null.
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public String parseIfNull(Object object) {
        return object == null ? null : mGson.toJson(object);
    }
}
