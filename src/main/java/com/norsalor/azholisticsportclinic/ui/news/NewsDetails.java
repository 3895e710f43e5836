/*
 * Shows one news item's title and its HTML-rendered text. The caller must set the public fields
 * before committing the fragment, because onCreateView reads them when it builds the view. On
 * back, it restores the News title in the action bar and pops the back stack up to and including
 * the entry named after NewsActivity.
 */
package com.norsalor.azholisticsportclinic.ui.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.helper.BackFragment.BackFragment;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

public class NewsDetails extends Fragment implements BackFragment {
    public String Text;                               /// news text
    public String Title;                              /// news title
    public String Date;                               /// news date

    TextView title,text,date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate the view
        View v = inflater.inflate(R.layout.news_details, container, false);

        /// get the views
        title = v.findViewById(R.id.txt_title);
        text = v.findViewById(R.id.txt_text);
        /// set the values
        title.setText(Title);
        text.setLineSpacing(8.0f, 1.1f);
        // Html.fromHtml renders the text's markup as styled text; the line spacing adds 8 px and
        // scales each line by 1.1.
        text.setText(Html.fromHtml(Text));

        return v;
    }

    /**
     * On back.
     * @return True (back pressed has been handled).
     */
    @Override
    public boolean onBackPressed()
    {
        //----- Update Action Bar --------------------------------------------------------------------------------------------------------------------------------
        MainActivity.ActionBar.setTitle(R.string.News);
        ///--------------------------------------------------------------------------------------------------------------------------------------------------

        getActivity().getSupportFragmentManager().popBackStack(NewsActivity.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Returning true reports that the back press was handled here.
        return true;  /// this handles the back
    }

    @Override
    public int getBackPriority()
    {
        // The priority constant comes from the BackFragment interface.
        return VERY_HIGH_BACK_PRIORITY;
    }
}
