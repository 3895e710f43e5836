/*
 * Runs the sign-in screen. onCreate loads the language and notification settings from shared
 * preferences, then goes straight to MainActivity when the database helper reports a stored
 * database; otherwise it shows the login form. Pressing the button calls check_login, which posts
 * the username, password and device token to the server's login.php and reads the JSON reply. When
 * the reply's error field is not "true", the code replaces the local customer and others tables,
 * saves the credentials into GlobalVar and opens MainActivity. Any other outcome shows a toast and
 * re-enables the button, which stays disabled while a request is in flight.
 */
package com.norsalor.azholisticsportclinic.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.azholisticsportclinic.GlobalVar;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.helper.DatabaseHelper;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_FORGOT = 0;
    private AlertDialog dialog = null;

    /**
     * These fields are package-private so the generated LoginActivity$$ViewInjector in the same
     * package can assign them. They stay null until ButterKnife.inject runs, which happens only on
     * the login-form branch of onCreate.
     */
    EditText _usernameText;
    EditText _passwordText;
    Button _loginButton;
    /**
     * Opens the clinic web page in whatever app handles ACTION_VIEW; the public void (View)
     * signature fits an onClick handler declared in a layout.
     */
    public void openURL(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://clinic-site.example/"));
        startActivity(browserIntent);
    }
    /**
     * Starts a fresh LoginActivity from any running activity, building the intent with the
     * application context; the calling activity keeps running.
     */
    public static void doRestart(Activity anyActivity)
    {
        anyActivity.startActivity(new Intent(anyActivity.getApplicationContext(), LoginActivity.class));
    }
    /**
     * Creates DCIM/Camera under external storage when it is absent. mkdir makes only the last
     * level, so if DCIM itself is missing the call returns false, nothing is created and the
     * result goes unchecked.
     */
    public static void fixMediaDir() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            File mediaDir = new File(sdcard, "DCIM/Camera");
            if (!mediaDir.exists()) {
                mediaDir.mkdir();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the folder is recreated if it was removed
        // while the app was in the background.
        fixMediaDir();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This write comes before the read below, so deviceTokenString picks up this same token:
        // apply updates the in-memory preferences at once, even though the disk write is deferred.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("KEY_DEVICE_TOKEN", GlobalVar.deviceNotificationTokenString).apply();

        String langDefault = null;
        // Only Greek is kept as the fallback and every other system language falls back to
        // English; for example, a French device gets "en" and a Greek one "el".
        String l = Locale.getDefault().getLanguage();

        if (l.equals("el"))
            langDefault = l;
        else
            langDefault = "en";
        // A LANGUAGE value saved earlier wins over the fallback computed above.
        GlobalVar.deviceLang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("LANGUAGE", langDefault); // Default language
        GlobalVar.deviceNotification = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("NOTIFICATION", "yes"); // Default notification
        GlobalVar.deviceTokenString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("KEY_DEVICE_TOKEN", "");
        // A non-empty language overrides the locale of the base context's resources, so strings
        // loaded after this point use it, including those of the layout set below. An empty stored
        // value instead keeps the system language and records it.
        if (!GlobalVar.deviceLang.equals("")) {
            String languageToLoad = GlobalVar.deviceLang;
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

        } else
            GlobalVar.deviceLang = Locale.getDefault().getLanguage();

        Log.i("Language", GlobalVar.deviceLang);
        Log.i("Notification", GlobalVar.deviceNotification);

        //do not log the user in, because he exists in the database
        if (DatabaseHelper.checkStaticDataBase()) {
            Log.i("Database:", "Exists");
            // Finishing first removes the login screen from the back stack, so leaving
            // MainActivity does not return here.
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivityForResult(intent, REQUEST_FORGOT);

        } else {
            // The layout and the view binding happen only on this branch, so the fields and the
            // click listener exist only when no stored database was found.
            setContentView(R.layout.activity_login);
            ButterKnife.inject(this);

            _loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    check_login();
                }
            });
        }
    }

    /**
     * Unlike login, this does not run validate first, so whatever is typed is sent to the server.
     */
    private void check_login() {


        // Disabled so a second tap cannot start a parallel request; onLoginFailed and
        // onLoginSuccess turn it back on.
        _loginButton.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this,
                ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.authenticate));
        progressDialog.show();

        // The first argument, false, leaves the library's workaround for missing-response errors
        // off; 80 and 443 are the HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.put("username", _usernameText.getText().toString());
        params.put("password", _passwordText.getText().toString());
        // Comes from KEY_DEVICE_TOKEN as read in onCreate, and is "" if no token was stored.
        params.put("token", GlobalVar.deviceTokenString);

        client.post(GlobalVar.URL + "login.php", params, new BaseJsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            // Because parseResponse below returns null, response is always null and all data comes
            // from rawJsonResponse. Any missing key makes getString throw JSONException, which
            // sends control to the catch block.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                // called when response HTTP status is "200 OK"

                JSONObject mainObjectCustomer;
                try {
                    mainObjectCustomer = new JSONObject(rawJsonResponse);
                    // The server marks a rejected login with the string "true" in error; any other
                    // value, such as "false", goes on to storage.
                    if (mainObjectCustomer.getString("error").equals("true")) {
                        onLoginFailed();
                        progressDialog.dismiss();
                        return;
                    }

                    // fields and values are parallel lists: entry i of fields names the column
                    // that entry i of values fills, so every add to one is paired with an add to
                    // the other.
                    ArrayList<String> fields = new ArrayList<String>();
                    ArrayList<String> values = new ArrayList<String>();
                    DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());

                    // This preference is committed on its own before the database writes, so it
                    // stays saved even when a later key is missing and the catch path runs.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("parking",
                            mainObjectCustomer.getString("parking_number")).commit();

                    fields.add("customer_id");
                    values.add(mainObjectCustomer.getString("customer_id"));
                    fields.add("customer_code");
                    values.add(mainObjectCustomer.getString("customer_code"));
                    fields.add("customer_password");
                    // The password is taken from the input field, and the token and language below
                    // come from this device rather than from the reply.
                    values.add(_passwordText.getText().toString());
                    fields.add("customer_fullname");
                    values.add(mainObjectCustomer.getString("customer_fullname"));
                    fields.add("customer_end_of_subscription");
                    values.add(mainObjectCustomer.getString("customer_end_of_subscription"));
                    fields.add("customer_remaining_amount");
                    values.add(mainObjectCustomer.getString("customer_remaining_amount"));
                    fields.add("customer_next_appointment");
                    values.add(mainObjectCustomer.getString("customer_next_appointment"));
                    fields.add("customer_questionnaire_exists");
                    values.add(mainObjectCustomer.getString("customer_questionnaire_exists"));
                    fields.add("customer_questionnaire_already_answer");
                    values.add(mainObjectCustomer.getString("customer_questionnaire_already_answer"));
                    fields.add("customer_mobile_token");
                    values.add(GlobalVar.deviceTokenString);
                    String langDefault = null;
                    // The stored language follows the system locale with the same Greek-or-English
                    // rule as onCreate, not the LANGUAGE preference.
                    String l = Locale.getDefault().getLanguage();

                    if (l.equals("el"))
                        langDefault = l;
                    else
                        langDefault = "en";
                    fields.add("customer_language");
                    values.add(langDefault);
                    fields.add("customer_notifications");
                    values.add("true");
                    // Clearing first keeps a single customer row, so a second login replaces the
                    // previous member.
                    databaseHelper.deleteAll("customer");
                    databaseHelper.insertItems("customer", fields, values);
                    fields.clear(); values.clear();

                    //keep other info
                    fields.add("others_field"); values.add("trainer_fullname");
                    fields.add("others_value"); values.add(mainObjectCustomer.getString("trainer_fullname"));
                    // The table is cleared once, before the first of three inserts; the next two
                    // inserts come without a clear, so trainer_fullname, trainer_working_hours and
                    // exercise_guide are each written as a field/value pair.
                    databaseHelper.deleteAll("others");
                    databaseHelper.insertItems("others", fields, values);
                    // Clearing both lists between inserts stops the previous pair from being sent
                    // again.
                    fields.clear(); values.clear();
                    fields.add("others_field"); values.add("trainer_working_hours");
                    fields.add("others_value"); values.add(mainObjectCustomer.getString("trainer_working_hours"));
                    databaseHelper.insertItems("others", fields, values);
                    fields.clear(); values.clear();
                    fields.add("others_field"); values.add("exercise_guide");
                    fields.add("others_value"); values.add(mainObjectCustomer.getString("exercise_guide"));
                    databaseHelper.insertItems("others", fields, values);

                    // These are set only after every key has been read, so a failed parse never
                    // sets them.
                    GlobalVar.deviceUsername = _usernameText.getText().toString();
                    GlobalVar.devicePassword = _passwordText.getText().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a reply that cannot be read fails the login, and leaves no member stored
                    new DatabaseHelper(getApplicationContext()).deleteAll("customer");
                    onLoginFailed();
                    progressDialog.dismiss();
                    return;
                }

                // login success
                onLoginSuccess();
                // Reached only when the try block finished without returning.
                progressDialog.dismiss();


            }

            // Reached for non-2xx status codes and transport errors. The raw body is printed, then
            // the same failure path as a rejected login runs.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                // called when the request fails
                System.out.println(rawJsonData);
                onLoginFailed();
                progressDialog.dismiss();

            }

            // Returning null skips the library's own JSON parsing, which is why onSuccess reads
            // rawJsonResponse itself.
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    /**
     * Validates the fields, then reports success after a fixed 3000 ms delay. The username and
     * password are read but sent nowhere, and no server call is made.
     */
    public void login() {
        Log.d(TAG, "Login");

        if (!validate()) {
            onLoginFailed();
            return;
        }

        _loginButton.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this,
                ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.authenticate));
        progressDialog.show();

        String username = _usernameText.getText().toString();
        String password = _passwordText.getText().toString();

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        onLoginSuccess();
                        progressDialog.dismiss();
                    }
                }, 3000);
    }


    /**
     * MainActivity is started with REQUEST_FORGOT; if it returns RESULT_OK, this screen closes as
     * well. Other request codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FORGOT) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the back key never
        // closes the login screen.
        moveTaskToBack(true);
    }

    /**
     * Re-enables the button, then finishes this screen and opens MainActivity.
     */
    public void onLoginSuccess() {
        _loginButton.setEnabled(true);
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivityForResult(intent, REQUEST_FORGOT);

    }

    /**
     * Shows a long toast and re-enables the button; the typed text is left in place so the user
     * can try again.
     */
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), getString(R.string.loginfailed), Toast.LENGTH_LONG).show();

        _loginButton.setEnabled(true);
    }

    /**
     * Both fields are checked even after the first one fails, so both error hints can show at
     * once; a passing field has any earlier hint cleared.
     */
    public boolean validate() {
        boolean valid = true;

        String username = _usernameText.getText().toString();
        String password = _passwordText.getText().toString();

        if (username.isEmpty()) {
            _usernameText.setError(getString(R.string.enterusername));
            valid = false;
        } else {
            _usernameText.setError(null);
        }

        // Passwords need at least four characters: "abc" fails and shows the hint, while "abcd"
        // passes.
        if (password.isEmpty() || password.length() < 4) {
            _passwordText.setError(getString(R.string.atleast4char));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

}
