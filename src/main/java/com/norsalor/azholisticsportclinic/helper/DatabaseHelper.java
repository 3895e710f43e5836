/*
 * Keeps the app's local data in one SQLite file of nine tables, created together by onCreate the
 * first time the file is opened. Reads return each row as a map of column name to text, and writes
 * take two parallel lists of column names and values. Callers pass whole SQL strings and table
 * names, which are run as given. checkStaticDataBase needs the static appContext, which the
 * application sets as it starts, and otherwise opens its own short-lived helper.
 */
package com.norsalor.azholisticsportclinic.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's local SQLite database: the member, the data of each screen and the helpers that read
 * and write it. Values are read back as strings.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Every helper built with this name opens the same file in the app's database folder, whatever
     * context it is given.
     */
    private static final String DATABASE_NAME = "azholisticsportclinic.db";
    /**
     * onCreate runs only when the file is first made, so edits to SCHEMA reach only new installs
     * while this stays 1; raising it calls onUpgrade, which does nothing here.
     */
    private static final int DATABASE_VERSION = 1;

    /// application context, kept as the app starts so that checkStaticDataBase finds the same file
    public static Context appContext;

    /**
     * Run in this order by onCreate. The declared types differ (TEXT, NUMERIC, INTEGER), but every
     * read goes through getString, so callers always get text back; news_read is compared with 0
     * by the main screen.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE customer (customer_id TEXT, customer_code TEXT, customer_password TEXT, customer_fullname TEXT, " +
                    "customer_end_of_subscription TEXT, customer_remaining_amount TEXT, customer_next_appointment TEXT, " +
                    "customer_questionnaire_exists TEXT, customer_questionnaire_already_answer TEXT, customer_mobile_token TEXT, " +
                    "customer_language TEXT, customer_notifications TEXT)",
            "CREATE TABLE others (others_field TEXT, others_value TEXT)",
            "CREATE TABLE diet_customer (diet_customer_time TEXT, diet_customer_title_en TEXT, diet_customer_title_el TEXT, " +
                    "diet_customer_monday_text TEXT, diet_customer_monday_calories TEXT, diet_customer_tuesday_text TEXT, " +
                    "diet_customer_tuesday_calories TEXT, diet_customer_wednesday_text TEXT, diet_customer_wednesday_calories TEXT, " +
                    "diet_customer_thirsday_text TEXT, diet_customer_thirsday_calories TEXT, diet_customer_friday_text TEXT, " +
                    "diet_customer_friday_calories TEXT, diet_customer_saturday_text TEXT, diet_customer_saturday_calories TEXT, " +
                    "diet_customer_sunday_text TEXT, diet_customer_sunday_calories TEXT, diet_customer_note TEXT, " +
                    "diet_customer_target TEXT, diet_customer_supplements TEXT)",
            "CREATE TABLE customer_lipometry (customer_lipometry_id NUMERIC, customer_lipometry_datetime TEXT, " +
                    "customer_lipometry_baros NUMERIC, customer_lipometry_lipos NUMERIC, customer_lipometry_lipodis_maza NUMERIC, " +
                    "customer_lipometry_myiki_maza NUMERIC, customer_lipometry_bmi NUMERIC, customer_lipometry_metabolic_age NUMERIC, " +
                    "customer_lipometry_bmr NUMERIC, customer_lipometry_ipsos NUMERIC, customer_lipometry_splaxniko_lipos NUMERIC, " +
                    "customer_lipometry_tbw NUMERIC, customer_lipometry_full NUMERIC, customer_lipometry_waist_size NUMERIC, " +
                    "customer_lipometry_buttocks_size NUMERIC, customer_lipometry_perimetros_laimou NUMERIC)",
            "CREATE TABLE customer_lipometry_evaluation (customer_lipometry_evaluation_date TEXT, " +
                    "customer_lipometry_evaluation_q1 TEXT, customer_lipometry_evaluation_q2 TEXT, customer_lipometry_evaluation_q3 TEXT, " +
                    "customer_lipometry_evaluation_q4 TEXT, customer_lipometry_evaluation_q5 TEXT, customer_lipometry_evaluation_q6 TEXT, " +
                    "customer_lipometry_evaluation_q7 TEXT, customer_lipometry_evaluation_q8 TEXT)",
            "CREATE TABLE week (week_name_1 TEXT, week_name_2 TEXT, week_name_3 TEXT, week_name_4 TEXT, week_name_5 TEXT, " +
                    "week_value_1 TEXT, week_value_2 TEXT, week_value_3 TEXT, week_value_4 TEXT, week_value_5 TEXT, latest_checkin TEXT)",
            "CREATE TABLE question (question_id TEXT, question_en TEXT, question_el TEXT)",
            "CREATE TABLE news (news_id TEXT, news_title_en TEXT, news_title_el TEXT, news_text_en TEXT, news_text_el TEXT, " +
                    "news_date TEXT, news_read INTEGER)",
            "CREATE TABLE membership_privileges (membership_privileges_id TEXT, membership_privileges_company_name TEXT, " +
                    "membership_privileges_image_path TEXT, membership_privileges_text_el TEXT, membership_privileges_text_en TEXT)"
    };

    /**
     * The constructor does not open the file; it is created or opened on the first
     * getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Whether the database already holds a logged-in member.
     */
    public static boolean checkStaticDataBase() {
        // Still null when this runs before the application's onCreate, in which case no member is
        // reported.
        if (appContext == null) {
            return false;
        }
        // A helper of its own, closed straight after the query, so no screen's helper is needed
        // here.
        DatabaseHelper helper = new DatabaseHelper(appContext);
        // A customer row whose customer_id is NULL still counts, because the map then holds the
        // key with a null value and is not empty.
        boolean exists = !helper.getArrayHashRecord("SELECT customer_id FROM customer").isEmpty();
        helper.close();
        return exists;
    }

    public void deleteAll(String table) {
        // A null where clause removes every row of the table.
        getWritableDatabase().delete(table, null, null);
    }

    public void insertItems(String table, ArrayList<String> fields, ArrayList<String> values) {
        // Names and values are paired by index, so values must be at least as long as fields;
        // extra values are ignored.
        getWritableDatabase().insert(table, null, toContentValues(fields, values));
    }

    public void updateAllItems(String table, ArrayList<String> fields, ArrayList<String> values) {
        // With no where clause every row of the table gets the same values, which suits single-row
        // tables such as customer.
        getWritableDatabase().update(table, toContentValues(fields, values), null, null);
    }

    /**
     * First row of the query as column name to value, or an empty map when there is no row.
     */
    public HashMap<String, String> getArrayHashRecord(String sql) {
        // The whole result is read into the list and only its first row is kept.
        ArrayList<HashMap<String, String>> rows = getArrayHashRecords(sql);
        return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
    }

    public ArrayList<HashMap<String, String>> getArrayHashRecords(String sql) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // The SQL is run as given, with no bound arguments.
        Cursor cursor = getWritableDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                // Column names become map keys, so if a query returns the same name twice, the
                // later column overwrites the earlier one.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString gives numbers as text and a NULL column as a null value.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return rows;
    }

    public void rawExQuery(String sql) {
        // For statements that return no rows, such as the UPDATE the tests run.
        getWritableDatabase().execSQL(sql);
    }

    private static ContentValues toContentValues(ArrayList<String> fields, ArrayList<String> values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            // Each value is stored as a string, so a null in the list is stored as NULL.
            contentValues.put(fields.get(i), values.get(i));
        }
        return contentValues;
    }
}
