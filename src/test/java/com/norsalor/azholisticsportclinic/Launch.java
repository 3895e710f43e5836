/*
 * Starts the clinic server, then points GlobalVar.URL at the address it reports. Only after that
 * does it build the activity named by the package's launch intent, so every call made during setup
 * goes to that server. Once the activity is up, its decor view is drawn into a bitmap and written
 * as a PNG, and the view tree is walked to print what the user sees. The server is stopped only
 * after the screenshot and the printing are done.
 */
package com.norsalor.azholisticsportclinic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import clinic.ClinicServer;

/**
 * The start (README): the host's part. Starts the clinic server stand-in on 127.0.0.1, points the
 * app at it, launches the manifest's launcher activity, saves a screenshot to target/screen.png
 * and prints the texts on the screen. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        ClinicServer server = ClinicServer.start(0);
        // setup() drives the activity through create, start and resume, so the address has to be
        // in place before the activity is built.
        GlobalVar.URL = server.url();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the getComponent() call below would then fail with a NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, so the
        // test fails before any screen is built.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The sizes come from the layout pass that setup() ran; createBitmap rejects a zero width
        // or height. NATIVE graphics mode is what makes draw() put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " (target/screen.png):");
        printTexts(root);
        server.stop();
    }

    /**
     * Walks the tree depth first, printing a view before its children. isShown() needs the view
     * and every ancestor to be visible, so children of a hidden group are visited but never
     * printed.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead. A field with neither text nor
            // hint prints "[null]" through string concatenation.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
