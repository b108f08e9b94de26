/*
 * Serializable province with an id, a name and its cities kept in a LinkedList; the name-based
 * methods return an empty string for a null or empty name.
 */
package callara.client.android.controller.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Locale;

public class ProvinceBean implements Serializable{
	private static final long serialVersionUID = -9109440942764104419L;
	public int provinceID;
	public String provinceName;
	public LinkedList<CityBean> citys;
	
	@Override
	public String toString() {
		return !TextUtils.isEmpty(provinceName) ? provinceName : "";
	}
	
	public String getPinyin() {
		// Lowercases with the default locale, so "Ontario" gives "ontario".
		return !TextUtils.isEmpty(provinceName) ? provinceName.toLowerCase(Locale.getDefault()) : "";
	}
}
