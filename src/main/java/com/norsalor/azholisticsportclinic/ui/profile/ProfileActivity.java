/*
 * Shows the member's profile and settings. The customer code and trainer name come from local
 * SQLite tables, the last sync time from default shared preferences, and the notification switch
 * and language spinner start from GlobalVar. Toggling the switch stores the choice in GlobalVar
 * and preferences, then posts it with the device details to set_device.php. Picking a language
 * stores its code, updates the resource configuration and restarts the host activity, except on
 * the spinner's first report. The sync button posts the credentials to synch.php and replaces the
 * local customer, trainer, evaluation, week, measure, question, news, privilege and diet tables
 * from the JSON reply inside one SQLite transaction, then stores the sync time.
 */
package com.norsalor.azholisticsportclinic.ui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.azholisticsportclinic.GlobalVar;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support Fragment that keeps its views in fields after onCreateView, so that synch() and the
 * listener callbacks can reach them later.
 */
public class ProfileActivity extends Fragment {

    /**
     * Mirrors GlobalVar.deviceNotification. It is checked only when that value is exactly "yes".
     */
    private Switch txtNotification;

    private Spinner txtLanguage;

    private TextView txtTrainer;
    private TextView txtSynchronization;
    private Button     btnSynch;
    private TextView   txtCustomerNo;
    /**
     * Spinner positions index this array. The selection listener maps position 0 to "en" and
     * position 1 to "el", so the order here must match those cases.
     */
    private String[]   languages = {"English", "Ελληνικά"};
    /**
     * Stays true until the spinner listener has run once. That first run applies the stored
     * language without restarting the activity.
     */
    private boolean    first_lang = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.profile, container, false);

        txtLanguage = view.findViewById(R.id.txtLanguage);
        txtCustomerNo = view.findViewById(R.id.txtCustomerNo);
        txtNotification = view.findViewById(R.id.txtNotification);
        txtSynchronization = view.findViewById(R.id.txtSynchronization);
        txtTrainer = view.findViewById(R.id.txtTrainer);
        btnSynch = view.findViewById(R.id.btnSynch);

        // Each call reads one result row as a map keyed by column name. The code below reads
        // customer_code from the first map and others_value from the second. synch() writes the
        // others table as key/value rows, the first of them trainer_fullname.
        HashMap<String, String> customerdata = MainActivity.db.getArrayHashRecord("SELECT * FROM customer");
        HashMap<String, String> othersdata = MainActivity.db.getArrayHashRecord("SELECT * FROM others");

        txtLanguage.setPrompt(getString(R.string.selectlanguage));
        // The same platform layout is used for the closed spinner and for its dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txtLanguage.setAdapter(adapter);

        txtCustomerNo.setText(customerdata.get("customer_code"));
        txtTrainer.setText(othersdata.get("others_value"));
        // The switch is set before its listener is attached below, so showing the stored state
        // does not send a request to the server.
        txtNotification.setChecked(false);
        // Empty until the first successful sync. synch() stores the time as dd/MM/yyyy HH:mm:ss.
        txtSynchronization.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("SYNCH", ""));

        if (GlobalVar.deviceNotification.equals("yes")) {
            txtNotification.setChecked(true);
        }

        // Any stored language other than exactly "el" leaves English, at position 0, selected.
        int selectLang = 0;
        // Both selections are made before the listener is attached. The spinner still reports the
        // final one on first layout, which is why the listener checks first_lang.
        txtLanguage.setSelection(selectLang);
        if (GlobalVar.deviceLang.equals("el")) {
            selectLang = 1;
            txtLanguage.setSelection(selectLang);
        }

        // Each tap starts one sync. synch() disables the button until the reply arrives, so a
        // second tap cannot start an overlapping request.
        btnSynch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                synch();

            }
        });
        // Runs on every change after setup. While offline it undoes the change; otherwise it saves
        // the new state locally and then tells the server.
        txtNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The revert happens inside the switch's own callback. CompoundButton does not
                // call the listener again while it is already dispatching, so this does not
                // recurse, and GlobalVar and the preferences stay unchanged.
                if (!MainActivity.isInternetAvailable()) {
                    txtNotification.setChecked(!txtNotification.isChecked());
                    return;
                }

                SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();

                // Uses 80 and 443 as the HTTP and HTTPS ports. A fresh client is made for every
                // toggle.
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                RequestParams   params = new RequestParams();
                // Shown before the request starts. Both onSuccess and onFailure dismiss it, so it
                // closes whatever the outcome.
                final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this.getContext(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.synch));
                progressDialog.show();


                // The local state is written before the server answers. A failed request does not
                // roll back GlobalVar, the preference or the switch.
                if (isChecked) {
                    GlobalVar.deviceNotification = "yes";
                    sharedPreferences.putString("NOTIFICATION", "yes");
                    params.put("notification", "true");
                } else {
                    GlobalVar.deviceNotification = "no";
                    sharedPreferences.putString("NOTIFICATION", "no");
                    params.put("notification", "false");
                }
                // commit() writes synchronously, so NOTIFICATION is stored before the request is
                // sent.
                sharedPreferences.commit();
                params.put("username", GlobalVar.deviceUsername);
                params.put("password", GlobalVar.devicePassword);
                params.put("token", GlobalVar.deviceTokenString);
                params.put("device_type", "2");
                params.put("device_os", android.os.Build.VERSION.RELEASE);
                params.put("device_mobile", android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL);
                params.put("device_id", GlobalVar.deviceID);
                // Sends the language currently held in GlobalVar, which the spinner listener keeps
                // up to date.
                params.put("device_lang", GlobalVar.deviceLang);
                params.put("notification_token", GlobalVar.deviceNotificationTokenString);
                // The request is started from a UI callback, so the library delivers the handler
                // methods on the main thread, where the dialog may be dismissed.
                client.post(GlobalVar.URL + "set_device.php", params, new BaseJsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    // The reply body is not read. Only the dialog is closed.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                        // Only the raw body is printed. The switch and the stored value keep the
                        // state the user chose.
                        System.out.println(rawJsonData);
                        progressDialog.dismiss();
                    }

                    // Returning null skips the library's JSON parsing, so the response object
                    // passed to onSuccess and onFailure is always null.
                    @Override
                    protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return null;
                    }


                    public void onRetry(int retryNo) {
                    }

                });

            }

        });

        // Runs once on first layout with the selection made above, and again each time the user
        // picks an entry.
        txtLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A new Configuration with only its locale set is applied below. Each case picks
                // the locale, records its code in GlobalVar and queues it under LANGUAGE.
                Configuration config = new Configuration();
                SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();

                switch (pos) {
                    case 0:
                        config.locale = Locale.ENGLISH;
                        GlobalVar.deviceLang = "en";
                        sharedPreferences.putString("LANGUAGE", "en");
                        break;
                    case 1:
                        // Only the Greek branch also changes the JVM default Locale. The English
                        // branches set the configuration alone.
                        Locale locale = new Locale("el");
                        GlobalVar.deviceLang = "el";
                        sharedPreferences.putString("LANGUAGE", "el");
                        Locale.setDefault(locale);
                        config.locale = locale;
                        break;
                    // Any position other than 0 or 1 falls back to English.
                    default:
                        config.locale = Locale.ENGLISH;
                        GlobalVar.deviceLang = "en";
                        sharedPreferences.putString("LANGUAGE", "en");
                        break;
                }
                // Committed synchronously before the restart, so the recreated activity can read
                // the new LANGUAGE value.
                sharedPreferences.commit();

                // Both the fragment's resources and the activity's base context resources get the
                // new locale, so strings loaded from either context follow it.
                getResources().updateConfiguration(config, null);
                getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

                // Example: the stored language is "el", so onCreateView selects position 1. The
                // first callback sets "el" with first_lang still true, so there is no restart. If
                // the user later picks English, the callback arrives with first_lang false, and
                // the activity is finished and started again with its own intent so every view is
                // rebuilt in the new locale.
                if (!first_lang) {
                    Intent refresh = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(refresh);
                }
                // Cleared after every callback, so only the initial one skips the restart.
                first_lang = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // An empty selection changes nothing. The last language stays in force.
                return;

            }
        });

        return view;


    }

    /**
     * Posts the stored credentials to synch.php and, on a reply, rewrites the local tables from
     * the JSON. The button stays disabled and the dialog stays open until onSuccess or onFailure
     * runs.
     */
    private void synch() {

        // Blocks a second tap while a request is in flight. Every exit of both callbacks below
        // enables the button again.
        btnSynch.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this.getContext(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.synch));
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams   params = new RequestParams();
        // The same three GlobalVar credentials also go with every set_device.php request.
        params.put("username", GlobalVar.deviceUsername);
        params.put("password", GlobalVar.devicePassword);
        params.put("token", GlobalVar.deviceTokenString);
        // The answer may come after the member has left this screen, so the activity is kept for it.
        final Context context = getActivity();
        client.post(GlobalVar.URL + "synch.php", params, new BaseJsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                // Any JSONException stops the remaining steps. The tables are replaced in one
                // transaction, so they all keep their old contents, and the SYNCH time and parking
                // value are not updated.
                SQLiteDatabase database = MainActivity.db.getWritableDatabase();
                // Every table rewrite below runs between beginTransaction and the endTransaction
                // in the finally block. setTransactionSuccessful is reached only after the last
                // value has been read.
                database.beginTransaction();
                try {
                    // The body is parsed here from the raw string, because parseResponse returns
                    // null.
                    JSONObject mainObject = new JSONObject(rawJsonResponse);
                    // Parallel lists: fields.get(i) names the column that receives values.get(i).
                    // They are cleared before each new row, so entries from a previous table never
                    // leak into the next insert.
                    ArrayList<String> fields = new ArrayList<String>();
                    ArrayList<String> values = new ArrayList<String>();
                    fields.add("customer_fullname");
                    values.add(mainObject.getString("customer_fullname"));

                    fields.add("customer_end_of_subscription");
                    values.add(mainObject.getString("customer_end_of_subscription"));

                    fields.add("customer_remaining_amount");
                    values.add(mainObject.getString("customer_remaining_amount"));

                    fields.add("customer_next_appointment");
                    values.add(mainObject.getString("customer_next_appointment"));

                    fields.add("customer_questionnaire_exists");
                    values.add(mainObject.getString("customer_questionnaire_exists"));

                    fields.add("customer_questionnaire_already_answer");
                    values.add(mainObject.getString("customer_questionnaire_already_answer"));

                    // Updates the existing customer rows in place rather than replacing them.
                    // customer_code is not in the list, so it keeps its stored value, which
                    // onCreateView shows.
                    MainActivity.db.updateAllItems("customer", fields, values);


                    fields.clear();
                    values.clear();
                    fields.add("others_field");
                    values.add("trainer_fullname");
                    fields.add("others_value");
                    values.add(mainObject.getString("trainer_fullname"));
                    // The others table is emptied once, then each key/value pair is inserted as
                    // its own row with others_field as the key.
                    MainActivity.db.deleteAll("others");
                    MainActivity.db.insertItems("others", fields, values);

                    fields.clear();
                    values.clear();
                    fields.add("others_field");
                    values.add("trainer_working_hours");
                    fields.add("others_value");
                    values.add(mainObject.getString("trainer_working_hours"));
                    MainActivity.db.insertItems("others", fields, values);

                    fields.clear();
                    values.clear();
                    fields.add("others_field");
                    values.add("exercise_guide");
                    fields.add("others_value");
                    values.add(mainObject.getString("exercise_guide"));
                    MainActivity.db.insertItems("others", fields, values);

                    fields.clear();
                    values.clear();
                    fields.add("others_field");
                    values.add("exercise_guide");
                    fields.add("others_value");
                    values.add(mainObject.getString("exercise_guide"));
                    MainActivity.db.insertItems("others", fields, values);

                    // This inner catch takes any exception, so a missing or malformed evaluation
                    // never stops the sync. If "evaluation" is absent, the throw comes before
                    // deleteAll and the old row is kept. If it is present without evaluation_date,
                    // the table is emptied and stays empty. If a question key is missing, the
                    // table also ends up empty.
                    try {
                        JSONObject evalObject = mainObject.getJSONObject("evaluation");
                        fields.clear();
                        values.clear();
                        MainActivity.db.deleteAll("customer_lipometry_evaluation");
                        if (evalObject.has("evaluation_date")) {
                            fields.add("customer_lipometry_evaluation_date");
                            values.add(evalObject.getString("evaluation_date"));

                            fields.add("customer_lipometry_evaluation_q1");
                            values.add(evalObject.getString("evaluation_question_1"));

                            fields.add("customer_lipometry_evaluation_q2");
                            values.add(evalObject.getString("evaluation_question_2"));

                            fields.add("customer_lipometry_evaluation_q3");
                            values.add(evalObject.getString("evaluation_question_3"));

                            fields.add("customer_lipometry_evaluation_q4");
                            values.add(evalObject.getString("evaluation_question_4"));

                            fields.add("customer_lipometry_evaluation_q5");
                            values.add(evalObject.getString("evaluation_question_5"));

                            fields.add("customer_lipometry_evaluation_q6");
                            values.add(evalObject.getString("evaluation_question_6"));

                            fields.add("customer_lipometry_evaluation_q7");
                            values.add(evalObject.getString("evaluation_question_7"));

                            fields.add("customer_lipometry_evaluation_q8");
                            values.add(evalObject.getString("evaluation_question_8"));

                            // The table name is quoted in backticks, which SQLite accepts as an
                            // identifier quote, so this reaches the same table that deleteAll
                            // emptied.
                            MainActivity.db.insertItems("`customer_lipometry_evaluation`", fields, values);
                        }

                    } catch (Exception ex) {
                    }

                    // The week table holds a single row: five week names, five week values and
                    // latest_checkin. Column order is irrelevant because every value travels with
                    // its field name.
                    fields.clear();
                    values.clear();
                    fields.add("week_name_5");
                    values.add(mainObject.getString("week_name_5"));

                    fields.add("week_name_4");
                    values.add(mainObject.getString("week_name_4"));

                    fields.add("week_name_3");
                    values.add(mainObject.getString("week_name_3"));

                    fields.add("week_name_2");
                    values.add(mainObject.getString("week_name_2"));

                    fields.add("week_name_1");
                    values.add(mainObject.getString("week_name_1"));

                    fields.add("week_value_5");
                    values.add(mainObject.getString("week_value_5"));

                    fields.add("week_value_4");
                    values.add(mainObject.getString("week_value_4"));

                    fields.add("week_value_3");
                    values.add(mainObject.getString("week_value_3"));

                    fields.add("week_value_2");
                    values.add(mainObject.getString("week_value_2"));

                    fields.add("week_value_1");
                    values.add(mainObject.getString("week_value_1"));

                    fields.add("latest_checkin");
                    values.add(mainObject.getString("latest_checkin"));

                    MainActivity.db.deleteAll("week");
                    MainActivity.db.insertItems("week", fields, values);


                    // Unlike the evaluation block, a missing "measures" or "data" key throws a
                    // JSONException to the outer catch. That ends the sync with nothing marked
                    // successful.
                    JSONObject tableObject = mainObject.getJSONObject("measures");
                    JSONArray itemsArray = tableObject.getJSONArray("data");

                    fields.clear();
                    values.clear();
                    MainActivity.db.deleteAll("customer_lipometry");
                    // An empty array leaves the table empty. Each element becomes one row, and
                    // every value is stored as the string that getString returns.
                    int size = itemsArray.length();
                    for (int i = 0; i < size; i++) {
                        fields.clear();
                        values.clear();
                        JSONObject itemObject = itemsArray.getJSONObject(i);


                        fields.add("customer_lipometry_id");
                        values.add(itemObject.getString("customer_lipometry_id"));

                        fields.add("customer_lipometry_datetime");
                        values.add(itemObject.getString("customer_lipometry_datetime"));

                        fields.add("customer_lipometry_baros");
                        values.add(itemObject.getString("customer_lipometry_baros"));

                        fields.add("customer_lipometry_lipos");
                        values.add(itemObject.getString("customer_lipometry_lipos"));

                        fields.add("customer_lipometry_lipodis_maza");
                        values.add(itemObject.getString("customer_lipometry_lipodis_maza"));

                        fields.add("customer_lipometry_myiki_maza");
                        values.add(itemObject.getString("customer_lipometry_myiki_maza"));

                        fields.add("customer_lipometry_bmi");
                        values.add(itemObject.getString("customer_lipometry_bmi"));

                        fields.add("customer_lipometry_metabolic_age");
                        values.add(itemObject.getString("customer_lipometry_metabolic_age"));

                        fields.add("customer_lipometry_bmr");
                        values.add(itemObject.getString("customer_lipometry_bmr"));

                        fields.add("customer_lipometry_ipsos");
                        values.add(itemObject.getString("customer_lipometry_ipsos"));

                        fields.add("customer_lipometry_splaxniko_lipos");
                        values.add(itemObject.getString("customer_lipometry_splaxniko_lipos"));

                        fields.add("customer_lipometry_tbw");
                        values.add(itemObject.getString("customer_lipometry_tbw"));

                        fields.add("customer_lipometry_full");
                        values.add(itemObject.getString("customer_lipometry_full"));

                        fields.add("customer_lipometry_waist_size");
                        values.add(itemObject.getString("customer_lipometry_waist_size"));

                        fields.add("customer_lipometry_buttocks_size");
                        values.add(itemObject.getString("customer_lipometry_buttocks_size"));

                        fields.add("customer_lipometry_perimetros_laimou");
                        values.add(itemObject.getString("customer_lipometry_perimetros_laimou"));

                        MainActivity.db.insertItems("`customer_lipometry`", fields, values);
                    }

                    // The same delete-then-insert pattern as the measures: one row per element of
                    // questions.data.
                    tableObject = mainObject.getJSONObject("questions");
                    itemsArray = tableObject.getJSONArray("data");

                    fields.clear();
                    values.clear();
                    MainActivity.db.deleteAll("question");
                    size = itemsArray.length();
                    for (int i = 0; i < size; i++) {
                        fields.clear();
                        values.clear();
                        JSONObject itemObject = itemsArray.getJSONObject(i);

                        fields.add("question_id");
                        values.add(itemObject.getString("question_id"));

                        fields.add("question_en");
                        values.add(itemObject.getString("question_en"));

                        fields.add("question_el");
                        values.add(itemObject.getString("question_el"));

                        MainActivity.db.insertItems("`question`", fields, values);
                    }
                    // News rows are replaced like the others, but news_read is rebuilt rather than
                    // taken from the server.
                    tableObject = mainObject.getJSONObject("news");
                    itemsArray = tableObject.getJSONArray("data");

                    // The read ids are gathered before deleteAll("news") below, because that call
                    // erases the flags that this query reads.
                    HashSet<String> readNewsIds = new HashSet<String>();
                    try {
                        // group_concat returns one row with a comma-separated list, or a null ids
                        // column when no row is read. Example: "3,7" gives the set {"3","7"}, so
                        // incoming items with news_id "3" or "7" stay read. Any failure here
                        // leaves the set empty.
                        HashMap<String, String> readCache = MainActivity.db.getArrayHashRecord("SELECT group_concat(news_id, ',') AS ids FROM news WHERE news_read = 1");
                        if (readCache != null) {
                            String idsStr = readCache.get("ids");
                            if (idsStr != null && idsStr.length() > 0) {
                                for (String id : idsStr.split(",")) {
                                    if (id != null) {
                                        readNewsIds.add(id.trim());
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }

                    // Cutoff is the current moment minus 30 days. An item dated 31 days ago is
                    // marked read. An item dated exactly 30 days ago parses to midnight, which is
                    // earlier than the cutoff's time of day, so it is marked read too. Newer items
                    // keep their looked-up state.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Calendar cutoffCal = Calendar.getInstance();
                    cutoffCal.add(Calendar.DAY_OF_YEAR, -30);
                    Date cutoffDate = cutoffCal.getTime();

                    fields.clear();
                    values.clear();
                    MainActivity.db.deleteAll("news");
                    size = itemsArray.length();
                    for (int i = 0; i < size; i++) {
                        fields.clear();
                        values.clear();
                        JSONObject itemObject = itemsArray.getJSONObject(i);

                        String newsId = itemObject.getString("news_id");
                        // Matching is by exact string, against ids that were trimmed when the set
                        // was built.
                        boolean isRead = readNewsIds.contains(newsId);

                        // optString returns an empty string when news_date is missing. Parsing
                        // that fails and is caught, so the item keeps its looked-up read state.
                        String newsDate = itemObject.optString("news_date", "");
                        // Keeps only the first ten characters, the yyyy-MM-dd part, so any time
                        // that follows does not reach the parser. A shorter value is passed on
                        // whole.
                        String dateOnly = newsDate.length() >= 10 ? newsDate.substring(0, 10) : newsDate;

                        try {
                            Date parsedDate = dateFormat.parse(dateOnly);
                            if (parsedDate != null && parsedDate.before(cutoffDate)) {
                                isRead = true;
                            }
                        } catch (Exception ex) {
                            // parse failed, treat as normal news
                        }

                        fields.add("news_id");
                        values.add(newsId);

                        fields.add("news_title_en");
                        values.add(itemObject.getString("news_title_en"));

                        fields.add("news_title_el");
                        values.add(itemObject.getString("news_title_el"));

                        fields.add("news_text_en");
                        values.add(itemObject.getString("news_text_en"));

                        fields.add("news_text_el");
                        values.add(itemObject.getString("news_text_el"));

                        // The full server value is stored, not the ten-character prefix used for
                        // the age check.
                        fields.add("news_date");
                        values.add(newsDate);

                        fields.add("news_read");
                        // Stored as "1" or "0", the same value that the read-id query above
                        // filters on with news_read = 1.
                        values.add(String.valueOf(isRead ? 1 : 0));

                        MainActivity.db.insertItems("`news`", fields, values);
                    }

                    // The same delete-then-insert pattern, with one row per privilege.
                    tableObject = mainObject.getJSONObject("membership_privileges");
                    itemsArray = tableObject.getJSONArray("data");

                    fields.clear();
                    values.clear();
                    MainActivity.db.deleteAll("membership_privileges");
                    size = itemsArray.length();
                    for (int i = 0; i < size; i++) {
                        fields.clear();
                        values.clear();
                        JSONObject itemObject = itemsArray.getJSONObject(i);

                        fields.add("membership_privileges_id");
                        values.add(itemObject.getString("membership_privileges_id"));

                        fields.add("membership_privileges_company_name");
                        values.add(itemObject.getString("membership_privileges_company_name"));

                        fields.add("membership_privileges_image_path");
                        values.add(itemObject.getString("membership_privileges_image_path"));

                        fields.add("membership_privileges_text_el");
                        values.add(itemObject.getString("membership_privileges_text_el"));

                        fields.add("membership_privileges_text_en");
                        values.add(itemObject.getString("membership_privileges_text_en"));

                        MainActivity.db.insertItems("`membership_privileges`", fields, values);
                    }

                    // The same pattern again. The Thursday keys are spelled thirsday both in the
                    // JSON and in the column names, so the two must be changed together.
                    tableObject = mainObject.getJSONObject("diet");
                    itemsArray = tableObject.getJSONArray("data");

                    fields.clear();
                    values.clear();
                    MainActivity.db.deleteAll("diet_customer");
                    size = itemsArray.length();
                    for (int i = 0; i < size; i++) {
                        fields.clear();
                        values.clear();
                        JSONObject itemObject = itemsArray.getJSONObject(i);

                        fields.add("diet_customer_time");
                        values.add(itemObject.getString("diet_customer_time"));

                        fields.add("diet_customer_title_en");
                        values.add(itemObject.getString("diet_customer_title_en"));

                        fields.add("diet_customer_title_el");
                        values.add(itemObject.getString("diet_customer_title_el"));

                        fields.add("diet_customer_monday_text");
                        values.add(itemObject.getString("diet_customer_monday_text"));

                        fields.add("diet_customer_monday_calories");
                        values.add(itemObject.getString("diet_customer_monday_calories"));

                        fields.add("diet_customer_tuesday_text");
                        values.add(itemObject.getString("diet_customer_tuesday_text"));

                        fields.add("diet_customer_tuesday_calories");
                        values.add(itemObject.getString("diet_customer_tuesday_calories"));

                        fields.add("diet_customer_wednesday_text");
                        values.add(itemObject.getString("diet_customer_wednesday_text"));

                        fields.add("diet_customer_wednesday_calories");
                        values.add(itemObject.getString("diet_customer_wednesday_calories"));

                        fields.add("diet_customer_thirsday_text");
                        values.add(itemObject.getString("diet_customer_thirsday_text"));

                        fields.add("diet_customer_thirsday_calories");
                        values.add(itemObject.getString("diet_customer_thirsday_calories"));

                        fields.add("diet_customer_friday_text");
                        values.add(itemObject.getString("diet_customer_friday_text"));

                        fields.add("diet_customer_friday_calories");
                        values.add(itemObject.getString("diet_customer_friday_calories"));

                        fields.add("diet_customer_saturday_text");
                        values.add(itemObject.getString("diet_customer_saturday_text"));

                        fields.add("diet_customer_saturday_calories");
                        values.add(itemObject.getString("diet_customer_saturday_calories"));

                        fields.add("diet_customer_sunday_text");
                        values.add(itemObject.getString("diet_customer_sunday_text"));

                        fields.add("diet_customer_sunday_calories");
                        values.add(itemObject.getString("diet_customer_sunday_calories"));

                        fields.add("diet_customer_note");
                        values.add(itemObject.getString("diet_customer_note"));

                        fields.add("diet_customer_target");
                        values.add(itemObject.getString("diet_customer_target"));

                        fields.add("diet_customer_supplements");
                        values.add(itemObject.getString("diet_customer_supplements"));

                        MainActivity.db.insertItems("`diet_customer`", fields, values);
                    }

                    // Uses the device's default locale and time zone. The same string is stored
                    // under SYNCH and shown in txtSynchronization, so both always agree.
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date date = new Date();
                    String ts = dateFormat1.format(date);

                    SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
                    // A missing parking_number throws only after every table has been rewritten.
                    // In that case the tables are rolled back and SYNCH is left unchanged.
                    sharedPreferences.putString("parking", mainObject.getString("parking_number"));
                    // The preferences are committed before setTransactionSuccessful. The only call
                    // between them is not a JSON read, so a JSONException cannot separate the
                    // stored time from the committed tables.
                    sharedPreferences.putString("SYNCH", ts);
                    sharedPreferences.commit();
                    database.setTransactionSuccessful();

                    // Updated only on this success path. A parse failure leaves the old time on
                    // screen.
                    txtSynchronization.setText(ts);
                } catch (JSONException e) {
                    // Only JSONException is caught here. Any other exception still passes through
                    // the finally block, which ends the transaction, and then leaves this method
                    // before the dialog is dismissed.
                    e.printStackTrace();
                } finally {
                    // Without a preceding setTransactionSuccessful, endTransaction rolls back
                    // every delete and insert made since beginTransaction.
                    database.endTransaction();
                }
                // Reached after both a successful sync and a JSONException, so the dialog closes
                // and the button works again in either case.
                progressDialog.dismiss();
                btnSynch.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                // Nothing was written on this path, so the local tables and SYNCH keep their
                // previous contents.
                System.out.println(rawJsonData);
                progressDialog.dismiss();
                btnSynch.setEnabled(true);
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Returning null skips the library's JSON parsing. onSuccess parses
                // rawJsonResponse itself instead.
                return null;
            }

            public void onRetry(int retryNo) {
            }

        });

    }
}
