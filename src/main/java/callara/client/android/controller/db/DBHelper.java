/*
 * Builds a read-only SQLite database from a SQL script in the assets the first time it is opened,
 * and opens the finished file on each later call. The build writes into a temporary file inside
 * one transaction. That file is renamed only after the whole script has run, so a half-built file
 * never sits under the real name.
 */
package callara.client.android.controller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import callara.client.android.controller.exception.DBException;

import org.json.JSONArray;

/**
 * The app's disease database, made once from assets/db/disease.sql: each statement ends with ";"
 * at a line end, and a line that starts with "[" holds, as a JSON array, the values bound to the
 * statement before it.
 */
public class DBHelper {
    private static final String DB_NAME = "disease.db";
    private static final String DB_ASSET = "db/disease.sql";

    private static DBHelper sInstance;
    private final Context mContext;

    private DBHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DBHelper getInstance(Context context) {
        // A new helper is made when none exists or the application context differs, so the held
        // context always matches the caller's application.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DBHelper(context);
        }
        return sInstance;
    }

    /**
     * A new handle on each call; the caller closes it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Synchronized so two callers cannot both build the file at once.
        File file = mContext.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            create(file);
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private void create(File file) {
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        // Leftovers from a failed earlier build are removed first.
        temp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DB_ASSET), "UTF-8"));
            db.beginTransaction();
            StringBuilder statement = new StringBuilder();
            // Holds the last statement that had '?' placeholders, and each following '[...]' line
            // runs it once. For example, 'INSERT INTO d(id,name) VALUES(?,?);' followed by
            // '[1,"Cold"]' and '[2,"Flu"]' inserts two rows. A '[' line before any such statement
            // makes execSQL fail, which becomes a DBException.
            String sql = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[")) {
                    JSONArray row = new JSONArray(line);
                    List<Object> args = new ArrayList<Object>();
                    for (int i = 0; i < row.length(); i++) {
                        args.add(row.get(i));
                    }
                    db.execSQL(sql, args.toArray());
                } else if (!line.isEmpty() && !line.startsWith("--")) {
                    // Lines are joined with spaces, so a statement may span lines; lines starting
                    // with '--' and blank lines are dropped.
                    statement.append(line).append(' ');
                    if (line.endsWith(";")) {
                        sql = statement.toString();
                        statement.setLength(0);
                        if (!sql.contains("?")) {
                            db.execSQL(sql);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            // The check covers failures before beginTransaction, such as the asset not opening.
            // Without setTransactionSuccessful, ending the transaction rolls the build back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        temp.renameTo(file);
    }
}
