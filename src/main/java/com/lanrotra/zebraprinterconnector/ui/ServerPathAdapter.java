package com.lanrotra.zebraprinterconnector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lanrotra.zebraprinterconnector.R;

import java.util.ArrayList;
import java.util.List;

public class ServerPathAdapter extends ArrayAdapter<String> {

    Context context;
    List<String> items;
    /**
     * Fixed copy of the initial items. The live items list is the one the adapter clears and
     * refills, so suggestions are always built from this copy.
     */
    List<String> initialItems;
    List<String> suggestions;
    int textViewResourceId;


    public ServerPathAdapter(Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        initialItems = new ArrayList<>(items);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.server_path_suggestions_row, parent, false);
        }
        // The position indexes the list the adapter currently holds, which contains the
        // suggestions after a filter. Null entries leave the label text unchanged.
        String item = items.get(position);
        if (item != null) {
            TextView lblName = convertView.findViewById(R.id.lbl_name);
            if (lblName != null)
                lblName.setText(item);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Builds one suggestion per stored item, prefixing it with the typed text, but only
            // when the text contains a dot. For example, "abc." with stored items "x" and "y"
            // yields "abc.x" and "abc.y". Text without a dot yields a count of 0.
            if (constraint != null) {
                // A new list each pass, as publishResults may still be reading the last one.
                suggestions = new ArrayList<>();
                for (String ending : initialItems) {
                    if(constraint.toString().contains(".")) {
                        suggestions.add(constraint.toString() + ending);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint returns empty results with a count of 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> filterList = (ArrayList<String>) results.values;
            // Zero results leave the previous list in place instead of emptying the dropdown.
            if (results.count > 0) {
                clear();
                for (String suggestion : filterList) {
                    add(suggestion);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
