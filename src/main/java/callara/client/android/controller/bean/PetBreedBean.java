/*
 * Serializable pet breed with Gson exposure marks, a one-letter index from toString and race
 * checks that accept only the dog and cat ids.
 */
package callara.client.android.controller.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

public class PetBreedBean implements Serializable{
	private static final long serialVersionUID = 1313697012051844338L;
	
	public static final int RACE_ID_DOG = 1;
	public static final int RACE_ID_CAT = 2;

	public static final String PINYIN_DEFAULT = "#";

	@Expose
	public long id;
	@Expose
	public String name;
	@Expose
	public String icon;
	@Expose
	public int raceId;
	@Expose
	public String color;
	public String introduce_url;
	public String letter;

	@Override
	public String toString() {
		// Letter "bulldog" gives "B"; a null or empty letter gives "#".
		return !TextUtils.isEmpty(letter) ? letter.substring(0, 1).toUpperCase(Locale.getDefault()) : PINYIN_DEFAULT;
	}

	public boolean hasNotice() {
		// Returns true for raceId 1 or 2 and false for any other value; hasSterilization follows
		// the same rule.
		switch(raceId) {
		case RACE_ID_CAT:
			return true;
		case RACE_ID_DOG:
			return true;
		default:
			return false;
		}
	}

	public boolean hasSterilization() {
		switch(raceId) {
		case RACE_ID_CAT:
			return true;
		case RACE_ID_DOG:
			return true;
		default:
			return false;
		}
	}
}
