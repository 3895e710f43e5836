/*
 * Shows the exercise guide as formatted text: when its view is created it reads the guide's HTML
 * from the database held by MainActivity, or uses a short "no guide" paragraph instead, then
 * renders it into a TextView and sets the activity title.
 */
package com.norsalor.azholisticsportclinic.ui.ExerciseGuide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import java.util.HashMap;

public class ExerciseGuideActivity extends Fragment {

    /**
     * Raw HTML of the guide, filled in onCreateView before anything renders it.
     */
    private String n_body = "";

    private TextView guideText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_guide, container, false);

        guideText = view.findViewById(R.id.webView);

        setHasOptionsMenu(false);

        // Looks up the row whose others_field is exercise_guide; the stored HTML is read from its
        // others_value key.
        HashMap<String, String> arrayHashRecord = MainActivity.db.getArrayHashRecord("SELECT * FROM others WHERE others_field='exercise_guide'");
        if (arrayHashRecord.containsKey("others_value")) {
            n_body = arrayHashRecord.get("others_value");
        } else {
            // Wrapped in a paragraph so the fallback goes through the same HTML rendering as
            // stored content.
            n_body = "<p>" + getString(R.string.no_guide) + "</p>";
        }
        // Adds 8 pixels plus a 1.1 multiplier to each line's height.
        guideText.setLineSpacing(8,1.1f);
        guideText.setText(Html.fromHtml(n_body));

        getActivity().setTitle(getString(R.string.exercise_guide));

        return view;
    }



    private void loadHtml() {
        String wText;
        boolean wIsDark;


        wIsDark = isDarkMode();
        wText = "<html><head>" + "<style>body { font-size: 20px; color: " + ((wIsDark) ? "#ffffff" : "#555555") + "; font-family: Arial; " + "}</style>" + "</head><body>" + n_body + "</body></html>";

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        return;
    }

    private boolean isDarkMode() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the activity or other fragments handle the selected item.
        return false;
    }
}
