/*
 * Works like DietAdapter but uses the diet_note_item layout and renders each item's food text as
 * HTML; DietNoteTable puts a section label such as target or supplements into the time field and
 * the note's markup into the food field.
 */
package com.norsalor.azholisticsportclinic.ui.diet;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.R;

import java.util.ArrayList;

public class DietNoteAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list itself; the row count follows its current size.
     */
    private ArrayList<DietModel> dietModelArrayList;

    public DietNoteAdapter(Context context, ArrayList<DietModel> dietModelArrayList) {
        this.context = context;
        this.dietModelArrayList = dietModelArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return dietModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return dietModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its TextViews found once; a recycled row gets them back from
        // the holder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.diet_note_item, null, true);
            holder.txtTime = convertView.findViewById(R.id.txtTime);
            holder.txtFood = convertView.findViewById(R.id.txtFood);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Texts are set on every call so a recycled row shows only the current item.
        holder.txtTime.setText(dietModelArrayList.get(position).getTime());
        // The food text is parsed as HTML, so its tags show as formatting instead of literal
        // markup.
        holder.txtFood.setText(Html.fromHtml(dietModelArrayList.get(position).getFood()));

        return convertView;
    }

    private class ViewHolder {
        protected TextView txtTime;
        protected TextView txtFood;
    }
}
