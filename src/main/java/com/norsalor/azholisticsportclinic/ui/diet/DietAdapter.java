/*
 * Feeds a ListView with one row per DietModel, showing its time and food text in the diet_item
 * layout; row views are recycled, with their two TextViews kept in a holder stored as the view's
 * tag.
 */
package com.norsalor.azholisticsportclinic.ui.diet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.R;

import java.util.ArrayList;

public class DietAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list itself, so the count and rows follow whatever that list contains
     * when the list view asks.
     */
    private ArrayList<DietModel> dietModelArrayList;

    public DietAdapter(Context context, ArrayList<DietModel> dietModelArrayList) {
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
        // A new row is inflated and its TextViews looked up once; a recycled row gets them back
        // from its tag without another findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the attach flag has no effect, so the row comes back detached for
            // the list view to add.
            convertView = inflater.inflate(R.layout.diet_item, null, true);
            holder.txtTime = convertView.findViewById(R.id.txtTime);
            holder.txtFood = convertView.findViewById(R.id.txtFood);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never keeps a previous item's
        // values.
        holder.txtTime.setText(dietModelArrayList.get(position).getTime());
        holder.txtFood.setText(dietModelArrayList.get(position).getFood());
        return convertView;
    }

    private class ViewHolder {
        protected TextView txtTime;
        protected TextView txtFood;
    }
}
