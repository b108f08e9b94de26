/*
 * Reads pet disease data from the local SQLite database obtained through DBHelper, behind a lazily
 * created singleton. Each database query method is synchronized, opens the database, walks a
 * cursor into beans, and closes both cursor and database in a finally block. getPetSymptom groups
 * symptom rows by letter into a LinkedHashMap of lists, then deduplicates and sorts each list
 * through sort and removeDuplicate. getDiseaseRelatedMoreUrl resolves a disease to a wiki code and
 * race, then hands them to getDiseaseWikiUrl to build a local page path.
 */
package callara.client.android.controller.store.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import callara.client.android.controller.bean.DiseaseBean;
import callara.client.android.controller.bean.DiseaseDetailBean;
import callara.client.android.controller.bean.DiseaseSymptom;
import callara.client.android.controller.bean.GetDiseasesBean;
import callara.client.android.controller.bean.PetBreedBean;
import callara.client.android.controller.db.DBHelper;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalPetStore {

    private LocalPetStore() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so INSTANCE is created lazily and
     * only once, and JVM class initialization guards concurrent first calls.
     */
    private static class SingletonHolder {
        public final static LocalPetStore INSTANCE = new LocalPetStore();
    }

    public static LocalPetStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 根据宠物的种类获取列表
     */
    public synchronized GetDiseasesBean getPetDiseases(Context context, long raceId) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        GetDiseasesBean result = new GetDiseasesBean();
        try {
            // raceId is a long, so the concatenated text is only a numeric literal; with no ORDER
            // BY, rows for that race come back in whatever order the database returns them.
            String sql = "SELECT * FROM pet_disease_wiki "
                    + " WHERE race_id =" + raceId;
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, null);
            // The list is created before the loop, so a race with no rows yields an empty list
            // rather than null.
            result.diseases = new ArrayList<DiseaseBean>();
            DiseaseBean bean = null;
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs; the same pattern is used in each query below.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bean = new DiseaseBean();
                bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.letter = cursor.getString(cursor.getColumnIndex("letter"));
                bean.introduceUrl = cursor.getString(cursor.getColumnIndex("wiki_url"));
                bean.raceId = cursor.getLong(cursor.getColumnIndex("race_id"));
                result.diseases.add(bean);
                cursor.moveToNext();
            }

        } finally {
            // Cursor and database are closed whether the query succeeds or throws, and any
            // exception still reaches the caller.
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return result;
    }

    /**
     * 根据型号，部位，获取相应的症状字母
     */
    public synchronized Map<String, Object> getPetSymptom(Context context, String type, String position_id) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        Map<String, Object> retMap = new LinkedHashMap<String, Object>();
        try {
            String sql = "";
            String[] args;
            // An empty position_id drops the position filter and matches symptoms of that type at
            // any position; both query forms bind their values as arguments.
            if (StringUtils.isEmpty(position_id)) {
                sql = "SELECT disease_symptom._id,disease_symptom.name,disease_symptom.description,disease_symptom.letter "
                        + "FROM disease , disease_symptom "
                        + "WHERE disease.type = ?"
                        + " AND disease.disease_symptom_id = disease_symptom._id";
                args = new String[] { type };
            } else {
                sql = "SELECT disease_symptom._id,disease_symptom.name,disease_symptom.description,disease_symptom.letter "
                        + "FROM disease , disease_symptom "
                        + "WHERE disease.type = ?"
                        + " AND disease.disease_position_id = ?"
                        + " AND disease.disease_symptom_id = disease_symptom._id";
                args = new String[] { type, position_id };
            }
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, args);
            DiseaseSymptom symptom;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                symptom = new DiseaseSymptom();
                symptom.id = cursor.getInt(cursor.getColumnIndex("_id"));
                symptom.name = cursor.getString(cursor.getColumnIndex("name"));
                symptom.description = cursor.getString(cursor
                        .getColumnIndex("description"));
                String letter = cursor.getString(cursor
                        .getColumnIndex("letter"));
                symptom.letter = letter;
                // Every value in retMap is an ArrayList created in this loop, so the cast holds.
                List<DiseaseSymptom> symptomList = (ArrayList<DiseaseSymptom>) retMap
                        .get(letter);
                // The first row for a letter opens its list, and LinkedHashMap keeps letters in
                // first-seen order. Example: rows with letters B, A, B give {B=[s1, s3], A=[s2]}.
                if (symptomList == null) {
                    symptomList = new ArrayList<DiseaseSymptom>();
                    symptomList.add(symptom);

                    retMap.put(letter, symptomList);
                } else {
                    symptomList.add(symptom);
                }

                cursor.moveToNext();
            }
            // sort returns the same map instance, with each list deduplicated and sorted.
            retMap = sort(retMap);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return retMap;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sort(Map<String, Object> map) {
        // Sorting key_arr only orders this visit; the map's own key order stays as inserted.
        Object[] key_arr = map.keySet().toArray(); // 所有的key
        Arrays.sort(key_arr);
        for (Object key : key_arr) {
            Object value = map.get(key);
            ArrayList<DiseaseSymptom> symptomList = (ArrayList<DiseaseSymptom>) value;
            // removeDuplicate changes the list held in the map, and Collections.sort then orders
            // that same list in place, which relies on DiseaseSymptom being Comparable.
            Collections.sort(removeDuplicate(symptomList));
        }

        return map;
    }

    /**
     * Duplicates are judged by DiseaseSymptom's equals and hashCode. The list is emptied and
     * refilled in HashSet iteration order, so a caller that needs order must sort afterwards. The
     * same list object is returned.
     */
    public ArrayList<DiseaseSymptom> removeDuplicate(ArrayList<DiseaseSymptom> arlList) {
        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
        return arlList;
    }

    /**
     * 根据症状id获取相对应的疾病
     */
    public synchronized List<DiseaseDetailBean> getSymptomDetail(Context context,
            String id, String type) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<DiseaseDetailBean> list = new ArrayList<DiseaseDetailBean>();
        try {
            // The same id is bound twice, selecting the symptom row and the diseases that point at
            // it, filtered by type; the highest disease _id comes first.
            String sql = "SELECT disease_symptom.description,disease._id,disease.name "
                    + "FROM disease,disease_symptom "
                    + "WHERE disease_symptom._id = ?"
                    + " AND disease.disease_symptom_id = ?"
                    + " AND disease.type = ?"
                    + " ORDER BY disease._id DESC";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, new String[] { id, id, type });
            DiseaseDetailBean bean;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bean = new DiseaseDetailBean();
                bean.description = cursor.getString(cursor.getColumnIndex("description"));
                bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                list.add(bean);
                cursor.moveToNext();

            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return list;
    }

    public synchronized DiseaseDetailBean getDiseaseRelated(Context context, String disease_id) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // The bean is created up front, so a disease_id with no match returns a bean whose
        // treatment and relative_symptoms keep their defaults.
        DiseaseDetailBean bean = new DiseaseDetailBean();
        try {
            String sql = "SELECT disease.treatment,disease.relative_symptoms "
                    + "FROM disease,pet_disease_wiki "
                    + "WHERE disease._id = ?";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, new String[] { disease_id });
            cursor.moveToFirst();
            // Each row overwrites the bean, so the last row read wins. With no condition on
            // pet_disease_wiki, a matching disease row repeats once per wiki row, and every repeat
            // carries the same disease fields.
            while (!cursor.isAfterLast()) {
                bean.treatment = cursor.getString(cursor.getColumnIndex("treatment"));
                bean.relative_symptoms = cursor.getString(cursor.getColumnIndex("relative_symptoms"));
                cursor.moveToNext();
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return bean;
    }

    /**
     * 搜索详情点击更多获取url
     */
    public synchronized String getDiseaseRelatedMoreUrl(Context context, String disease_id) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String url;
        String code = "";
        // With these defaults, no matching row leaves code empty, which yields an empty url.
        long race_id = 0;
        try {
            String sql = "SELECT pet_disease_wiki.code,pet_disease_wiki.race_id "
                    + "FROM disease,pet_disease_wiki "
                    + "WHERE disease._id = ?"
                    + " AND disease.url = pet_disease_wiki.code ";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, new String[] { disease_id });
            cursor.moveToFirst();
            // If several rows match, the last one read decides code and race_id.
            while (!cursor.isAfterLast()) {
                code = cursor.getString(cursor.getColumnIndex("code"));
                race_id = cursor.getLong(cursor.getColumnIndex("race_id"));
                cursor.moveToNext();
            }
            if (!StringUtils.isEmpty(code)) {
                url = getDiseaseWikiUrl(race_id, code);
            } else {
                url = "";
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return url;
    }

    /**
     * 根据宠物的种类加载不同目录及ID加载相应的url
     */
    public static String getDiseaseWikiUrl(long race_id, String code) {
        // The race id picks a subfolder under this base path, and any id not listed adds none,
        // which leaves the page directly under disease/. Example: race 3 with code "a1" gives
        // .../disease/rabbit/a1.html.
        String url = "/data/data/yourpet.disease.wiki.client.android/cache/assets/app/book/disease/";
        if (race_id == PetBreedBean.RACE_ID_DOG) {
            // 狗狗
            url += "dog/";
        } else if (race_id == PetBreedBean.RACE_ID_CAT) {
            // 猫
            url += "cat/";
        } else if (race_id == 3) { // 兔子
            url += "rabbit/";
        } else if (race_id == 4) {
            // 鼠鼠
            url += "mouse/";
        } else if (race_id == 5) {
            // 小宠
            url += "little/";
        }
        url += code + ".html";
        return url;
    }
}
