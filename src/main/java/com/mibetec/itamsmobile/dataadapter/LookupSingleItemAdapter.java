/*
 * Shows a list of string-keyed maps as one-line rows, taking each row's text from the map value
 * under the key given to the constructor, and narrows the rows with a case-insensitive substring
 * search on that same value. The adapter keeps the full list and a separate filtered list, and the
 * count, item and row methods read only the filtered one. Filter rebuilds the filtered list, hides
 * the Lookup's progress bar, shows either its list view or its text view depending on whether any
 * rows remain, and then redraws.
 */
package com.mibetec.itamsmobile.dataadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.ofunction.Lookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LookupSingleItemAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> filteredList = new ArrayList<HashMap<String, Object>>();
    private Lookup oLookup;
    private String Nama;

    public LookupSingleItemAdapter(String nama, List<HashMap<String, Object>> data, Lookup lookup, Context c) {
        // The caller's list reference is kept as the full list, and the filtered list starts out
        // holding all of its entries.
        list = data;
        filteredList.addAll(list);
        context = c;
        oLookup = lookup;
        Nama = nama;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the filtered list, so after filtering the same id can point to a
        // different map.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation happens only when no recycled view is passed in, and a recycled view just
            // gets new text.
            view = inflater.inflate(R.layout.lookup_single_item, null);
        }

        TextView listTxtNama = (TextView)view.findViewById(R.id.lookup_single_item_nama);
        // Each map must hold a value under the key Nama, because it is turned into text with
        // toString.
        listTxtNama.setText(filteredList.get(position).get(Nama).toString());

        return view;
    }

    public void Filter(String filter) {
        try {
            // Both sides are lowercased, so the filter "LAP" matches "Laptop".
            filter = filter.toLowerCase();
            // A fresh list is built, so the result depends only on this filter and not on earlier
            // ones.
            filteredList = new ArrayList<HashMap<String, Object>>();

            // An empty filter brings back every row, and the text view appears only if the full
            // list itself is empty.
            if (filter.length() == 0) {
                filteredList.addAll(list);
                if (filteredList.size() == 0) {
                    oLookup.progressBar.setVisibility(View.GONE);
                    oLookup.listView.setVisibility(View.GONE);
                    oLookup.textView.setVisibility(View.VISIBLE);
                } else {
                    oLookup.progressBar.setVisibility(View.GONE);
                    oLookup.textView.setVisibility(View.GONE);
                    oLookup.listView.setVisibility(View.VISIBLE);
                }
            } else {
                for (HashMap<String, Object> item : list) {
                    String dataNama = item.get(Nama).toString().toLowerCase();
                    // This matches anywhere in the value, so "top" matches "laptop".
                    if (dataNama.contains(filter)) {
                        filteredList.add(item);
                    }
                }
                if (filteredList.size() == 0) {
                    oLookup.progressBar.setVisibility(View.GONE);
                    oLookup.listView.setVisibility(View.GONE);
                    oLookup.textView.setVisibility(View.VISIBLE);
                } else {
                    oLookup.progressBar.setVisibility(View.GONE);
                    oLookup.textView.setVisibility(View.GONE);
                    oLookup.listView.setVisibility(View.VISIBLE);
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            // Any exception, such as a null filter, is shown as a long toast and skips the redraw.
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
