/*
 * Serializable city with an id and a name; both text methods return an empty string when the name
 * is null or empty.
 */
package callara.client.android.controller.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class CityBean implements Serializable{
	private static final long serialVersionUID = 8256489181781845092L;
	public int cityID;
	public String name;
	
	@Override
	public String toString() {
		return !TextUtils.isEmpty(name) ? name : "";
	}
	
	public String getPinyin() {
		return !TextUtils.isEmpty(name) ? name.toLowerCase(Locale.getDefault()) : "";
	}
}
