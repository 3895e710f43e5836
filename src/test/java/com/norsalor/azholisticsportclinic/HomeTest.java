/*
 * Tests the home screen against the local test server that ClinicTestBase starts before each test.
 * They check what an active and an ended member see, the QR dialog, the check-in confirmation and
 * how many requests reach the server, a check-in answered after the member has left home, a
 * refused check-in, and the parking call. Stored state is changed between steps through the static
 * MainActivity.db and prefs, and answers are awaited with waitFor because they arrive on the main
 * looper.
 */
package com.norsalor.azholisticsportclinic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ClinicTestBase {

    /**
     * Reads a TextView's current text from the main screen.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsAnActiveMember() {
        MainActivity main = login("AZ1001", "alpha2030");
        assertEquals("AZ1001", text(main, R.id.txtMemberCode));
        assertEquals("Eleni Markou", text(main, R.id.txtTrainer));
        assertEquals("Mon-Fri 09:00-17:00", text(main, R.id.txtTrainerTime));
        // Only the start of the text is fixed, so the rest of the date's wording is not checked.
        assertTrue(text(main, R.id.lblEndSubscription).startsWith("31 "));
        assertFalse(GlobalVar.end_sub);
        TextView end = main.findViewById(R.id.lblEndSubscription);
        // For an active member the end date takes the next appointment's color; for an ended one
        // it takes the balance's color, as checked below.
        assertEquals(((TextView) main.findViewById(R.id.lblNextAppointment)).getCurrentTextColor(), end.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblNextAppointment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtBalance).getVisibility());

        ImageView qr = main.findViewById(R.id.imgSmallBarcode);
        // The QR bitmap is drawn 420 pixels wide.
        assertEquals(420, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // A touch down alone opens the large QR dialog, without a full click.
        qr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.usericon_large)).getDrawable());
    }

    @Test
    public void homeShowsAnEndedMember() {
        MainActivity main = login("AZ1002", "beta2024");
        // Set by the home screen; startServer resets it to false before each test, so this comes
        // from this login.
        assertTrue(GlobalVar.end_sub);
        TextView end = main.findViewById(R.id.lblEndSubscription);
        assertEquals(((TextView) main.findViewById(R.id.txtBalance)).getCurrentTextColor(), end.getCurrentTextColor());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lblNextAppointment).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtBalance).getVisibility());
    }

    @Test
    public void checkInAfterYesIsCountedAndNoSendsNothing() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_home);
        main.findViewById(R.id.lblCheckIn).performClick();
        // The negative button must send nothing, so the server's count stays at 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requests("check_in.php"));

        main.findViewById(R.id.lblCheckIn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The welcome toast shows only once the server's answer has been handled on the main
        // looper.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.welcome_to_az), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests("check_in.php"));

        // the next sync brings the week's count, one up
        open(main, R.id.nav_profile);
        // Cleared so that the wait below ends on this sync and not on the one loginAndSync already
        // finished.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SYNCH", "").commit();
        main.findViewById(R.id.btnSynch).performClick();
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(main).getString("SYNCH", "").isEmpty());
        // The week's first value as the server now reports it, read back as text.
        assertEquals("3", MainActivity.db.getArrayHashRecord("SELECT week_value_1 FROM week").get("week_value_1"));
    }

    @Test
    public void checkInAnsweredAfterLeavingHomeStillWelcomes() {
        MainActivity main = login("AZ1001", "alpha2030");
        main.findViewById(R.id.lblCheckIn).performClick();
        // While the server's lock is held the request cannot be answered, so the answer arrives
        // after the news screen has replaced home, and the welcome toast must still show.
        stepThenLeave(main, () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(), R.id.nav_news);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.welcome_to_az), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCheckInShowsTheNoConnectionToast() {
        MainActivity main = login("AZ1001", "alpha2030");
        // A code the server does not accept; opening news and then home again gives a home screen
        // built after the change.
        MainActivity.db.rawExQuery("UPDATE customer SET customer_code = 'NOBODY'");
        open(main, R.id.nav_news);
        open(main, R.id.nav_home);
        // Check-in can also start from a touch down on the barcode image, followed by the same
        // confirmation.
        main.findViewById(R.id.imgBarcode).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parkingButtonDialsTheStoredNumberOnlyWhenThereIsOne() {
        MainActivity main = login("AZ1001", "alpha2030");
        main.findViewById(R.id.btnParking).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the "parking" preference stored after login.
        assertEquals("tel:2101234567", call.getDataString());

        // With an empty number, neither the parking button nor the call image may start a call.
        MainActivity.prefs.edit().putString("parking", "").commit();
        main.findViewById(R.id.btnParking).performClick();
        main.findViewById(R.id.imgCall).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // getNextStartedActivity removes the intent it returns, so the earlier call is gone and
        // null means no new activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
