/*
 * Exercises the Profile screen's sync, notification switch and language choice. A sync must
 * rewrite every local table and record its time under SYNCH in preferences. An incomplete reply
 * must change nothing and leave SYNCH empty. Read flags set locally must survive a sync. The tests
 * clear SYNCH before a sync so that a non-empty value, or a re-enabled sync button, shows the sync
 * has finished. The switch test checks both the posted device setting and the offline path, where
 * the switch reverts and nothing is sent. The language test follows the restart intent into a
 * fresh MainActivity to see Greek diet titles.
 */
package com.norsalor.azholisticsportclinic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends ClinicTestBase {

    /**
     * The table name is pasted into the SQL as is, so only the fixed table names used below are
     * passed.
     */
    private static int count(String table) {
        return MainActivity.db.getArrayHashRecords("SELECT * FROM " + table).size();
    }

    @Test
    public void syncRewritesEveryTableAndShowsItsTime() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        assertEquals("AZ1001", ((TextView) main.findViewById(R.id.txtCustomerNo)).getText().toString());
        assertEquals("Eleni Markou", ((TextView) main.findViewById(R.id.txtTrainer)).getText().toString());
        String synch = PreferenceManager.getDefaultSharedPreferences(main).getString("SYNCH", "");
        // The profile label shows exactly the time string the sync stored under SYNCH.
        assertEquals(synch, ((TextView) main.findViewById(R.id.txtSynchronization)).getText().toString());
        assertEquals(1, MainActivity.db.getArrayHashRecords("SELECT * FROM others WHERE others_field = 'trainer_working_hours'").size());
        assertEquals(4, count("customer_lipometry"));
        assertEquals(8, count("question"));
        assertEquals(3, count("news"));
        assertEquals(3, count("membership_privileges"));
        assertEquals(4, count("diet_customer"));
        assertEquals(1, count("customer_lipometry_evaluation"));
        // A week_value_1 of "2" is the value the weekly bar chart's marker shows in ScreensTest.
        assertEquals("2", MainActivity.db.getArrayHashRecord("SELECT week_value_1 FROM week").get("week_value_1"));
        assertEquals("2101234567", MainActivity.prefs.getString("parking", ""));
    }

    @Test
    public void syncAnsweredAfterLeavingIsStored() {
        MainActivity main = login("AZ1001", "alpha2030");
        open(main, R.id.nav_profile);
        // The sync is started and the screen left before the reply. The wait on SYNCH and the diet
        // row count show the reply was still stored.
        stepThenLeave(main, () -> main.findViewById(R.id.btnSynch).performClick(), R.id.nav_home);
        waitFor(() -> !MainActivity.prefs.getString("SYNCH", "").isEmpty());
        assertEquals(4, count("diet_customer"));
    }

    @Test
    public void syncWithAnIncompleteReplyChangesNoTable() throws Exception {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        // Clearing SYNCH lets the test see whether this sync recorded a time, and after an
        // incomplete reply it must stay empty.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SYNCH", "").commit();
        // the member's fields come, the trainer's do not
        answerWith("{\"customer_fullname\":\"Someone Else\",\"customer_end_of_subscription\":\"\",\"customer_remaining_amount\":\"\","
                + "\"customer_next_appointment\":\"\",\"customer_questionnaire_exists\":\"\",\"customer_questionnaire_already_answer\":\"\"}");
        main.findViewById(R.id.btnSynch).performClick();
        // A re-enabled sync button is the sign that the sync has finished.
        waitFor(() -> main.findViewById(R.id.btnSynch).isEnabled());
        // The full name is still the earlier one, not the name in the reply, so the partial reply
        // wrote nothing to the customer table.
        assertEquals("Anna Maria Georgiou", MainActivity.db.getArrayHashRecord("SELECT customer_fullname FROM customer").get("customer_fullname"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("SYNCH", ""));
    }

    @Test
    public void syncKeepsReadFlagsAndReadsOldNews() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        // news 1 is 60 days old and comes in read; 2 and 3 are recent and unread
        assertEquals("1", MainActivity.db.getArrayHashRecord("SELECT news_read FROM news WHERE news_id = '1'").get("news_read"));
        assertEquals(2, MainActivity.db.getArrayHashRecords("SELECT * FROM news WHERE news_read = 0").size());
        // Marks news 2 read locally. The sync below must keep that flag even though the server's
        // copy of news 2 is unread.
        MainActivity.db.rawExQuery("UPDATE news SET news_read = 1 WHERE news_id = '2'");
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SYNCH", "").commit();
        main.findViewById(R.id.btnSynch).performClick();
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(main).getString("SYNCH", "").isEmpty());
        assertEquals("1", MainActivity.db.getArrayHashRecord("SELECT news_read FROM news WHERE news_id = '2'").get("news_read"));
        assertEquals("0", MainActivity.db.getArrayHashRecord("SELECT news_read FROM news WHERE news_id = '3'").get("news_read"));
    }

    @Test
    public void notificationsSwitchPostsTheSettingAndFlipsBackOffline() {
        // Set before login so the switch starts checked.
        GlobalVar.deviceNotification = "yes";
        MainActivity main = login("AZ1001", "alpha2030");
        open(main, R.id.nav_profile);
        Switch notification = main.findViewById(R.id.txtNotification);
        assertTrue(notification.isChecked());
        notification.setChecked(false);
        // server.device reads back the value the app posted for this member's setting; turning the
        // switch off posts "false" and stores "no" locally.
        waitFor(() -> server.device("AZ1001", "notification") != null);
        assertEquals("false", server.device("AZ1001", "notification"));
        assertEquals("no", MainActivity.prefs.getString("NOTIFICATION", ""));

        // With no active network the switch reverts to unchecked at once. No second set_device
        // request is made, and the stored setting stays "no".
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notification.setChecked(true);
        assertFalse(notification.isChecked());
        assertEquals(1, server.requests("set_device.php"));
        assertEquals("no", MainActivity.prefs.getString("NOTIFICATION", ""));
    }

    @Test
    public void choosingGreekStoresItAndRestartsInIt() {
        // Starting in English makes selecting index 1, which stores "el", an actual change of
        // language.
        GlobalVar.deviceLang = "en";
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        ((Spinner) main.findViewById(R.id.txtLanguage)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("el", MainActivity.prefs.getString("LANGUAGE", ""));
        assertEquals("el", GlobalVar.deviceLang);
        // Changing the language finishes this activity and starts a new MainActivity. The test
        // then builds that activity from the restart intent.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        open(again, R.id.nav_diet);
        // The first diet row shows the 08:00 time followed by that meal's Greek title.
        String firstRow = ((TextView) again.findViewById(R.id.txtTime)).getText().toString();
        assertEquals("08:00 - " + MainActivity.db.getArrayHashRecord(
                "SELECT diet_customer_title_el FROM diet_customer WHERE diet_customer_time = '08:00'").get("diet_customer_title_el"), firstRow);
    }
}
