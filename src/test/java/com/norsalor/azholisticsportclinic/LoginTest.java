/*
 * Drives the login screen through the ClinicTestBase helpers (login, typeLogin, answerWith,
 * waitFor) against the clinic server. It checks what a good login leaves behind: the customer row,
 * the trainer entry in others, the parking number in default preferences, and the Home screen. A
 * wrong password, an empty password or a reply missing the trainer must keep the form, show the
 * loginfailed toast and store no member. State carries between steps through the static
 * MainActivity.db and GlobalVar fields, which is why the second-launch test clears GlobalVar
 * before relaunching.
 */
package com.norsalor.azholisticsportclinic;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.helper.DatabaseHelper;
import com.norsalor.azholisticsportclinic.ui.login.LoginActivity;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ClinicTestBase {

    @Test
    public void launcherShowsTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.input_username));
        assertNotNull(login.findViewById(R.id.input_password));
        assertNotNull(login.findViewById(R.id.btn_login));
        // On a first launch nothing is stored, so the form stays up and no activity is forwarded
        // to.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheMemberAndOpensHome() {
        MainActivity main = login("AZ1001", "alpha2030");
        // getArrayHashRecord reads one row as a column-to-value map, so this checks the single
        // stored customer.
        HashMap<String, String> customer = MainActivity.db.getArrayHashRecord("SELECT * FROM customer");
        assertEquals("AZ1001", customer.get("customer_code"));
        assertEquals("alpha2030", customer.get("customer_password"));
        assertEquals("Eleni Markou", MainActivity.db.getArrayHashRecord(
                "SELECT others_value FROM others WHERE others_field = 'trainer_fullname'").get("others_value"));
        assertEquals("2101234567", PreferenceManager.getDefaultSharedPreferences(main).getString("parking", ""));
        // The label shows the stored full name with each space turned into a line break; the same
        // row's customer_fullname reads with spaces in ProfileTest.
        assertEquals("Anna\nMaria\nGeorgiou", ((TextView) main.findViewById(R.id.lblCustomerName)).getText().toString());
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }

    @Test
    public void wrongOrEmptyPasswordStaysOnTheForm() {
        // Both passwords go through the same path, and the toast is reset on each pass so the
        // toast from the first pass cannot satisfy the wait in the second.
        for (String password : new String[] {"wrong", ""}) {
            ShadowToast.reset();
            LoginActivity login = typeLogin("AZ1001", password);
            // The toast appears only once the login reply comes back, so the test polls for it
            // instead of asserting at once.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(login.getString(R.string.loginfailed), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
            // The button must be enabled again after a failure, or the member could not retry.
            assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        }
        // checkStaticDataBase stays false after both failures, the same check the trainer-less
        // reply uses to show that no member was stored.
        assertFalse(DatabaseHelper.checkStaticDataBase());
    }

    @Test
    public void replyWithoutTheTrainerFailsTheLoginAndStoresNoMember() throws Exception {
        // The reply says error "false" and carries every member field but no trainer field, so the
        // login has to be refused even though the server reported success.
        answerWith("{\"error\":\"false\",\"parking_number\":\"1\",\"customer_id\":\"101\",\"customer_code\":\"AZ1001\","
                + "\"customer_fullname\":\"Anna\",\"customer_end_of_subscription\":\"31/12/2030\",\"customer_remaining_amount\":\"0\","
                + "\"customer_next_appointment\":\"\",\"customer_questionnaire_exists\":\"0\",\"customer_questionnaire_already_answer\":\"0\"}");
        LoginActivity login = typeLogin("AZ1001", "alpha2030");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.loginfailed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(DatabaseHelper.checkStaticDataBase());
    }

    @Test
    public void secondLaunchGoesStraightToMainWithTheMembersCredentials() {
        login("AZ1001", "alpha2030");
        // Blanking the in-memory credentials means the later asserts can only pass if MainActivity
        // reloads them from what the first login stored.
        GlobalVar.deviceUsername = "";
        GlobalVar.devicePassword = "";
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // LoginActivity forwards before inflating its form, so the button does not exist on the
        // second launch.
        assertNull(again.findViewById(R.id.btn_login));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals("AZ1001", GlobalVar.deviceUsername);
        assertEquals("alpha2030", GlobalVar.devicePassword);
    }
}
