/*
 * Disease entry whose toString yields a one-letter index: the uppercased first character of
 * letter, or "#" when letter is null or empty, so "gastritis" gives "G".
 */
package callara.client.android.controller.bean;

import android.text.TextUtils;

import java.util.Locale;

public class DiseaseBean {

	
	public static final String PINYIN_DEFAULT = "#";

	public long id;
	public long raceId;
	public String name;
	public String letter;
	public String introduceUrl;
	@Override
	public String toString() {
		return !TextUtils.isEmpty(letter) ? letter.substring(0, 1).toUpperCase(Locale.getDefault()) : PINYIN_DEFAULT;
	}
	}
