package com.syterel.com.android.migym.galaxy.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps a list adapter and puts a header row before each run of items that share a section
 * title. The wrapped adapter's items must already be in section order. Item rows are the wrapped
 * adapter's own views, asked for with the wrapped position; header rows inflate
 * sectionHeaderLayoutId and show the title in sectionTitleTextViewId. Headers can't be clicked.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {

    private final Context context;
    private final BaseAdapter listAdapter;
    private final int sectionHeaderLayoutId;
    private final int sectionTitleTextViewId;
    private final Sectionizer<T> sectionizer;

    /**
     * One entry per row: the title for a header row, null for an item row.
     */
    private final ArrayList<String> rowTitles = new ArrayList<String>();
    /**
     * One entry per row: the wrapped adapter's position for an item row, -1 for a header.
     */
    private final ArrayList<Integer> rowPositions = new ArrayList<Integer>();

    public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId,
                                int sectionTitleTextViewId, Sectionizer<T> sectionizer) {
        this.context = context;
        this.listAdapter = listAdapter;
        this.sectionHeaderLayoutId = sectionHeaderLayoutId;
        this.sectionTitleTextViewId = sectionTitleTextViewId;
        this.sectionizer = sectionizer;

        buildRows();
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void buildRows() {
        rowTitles.clear();
        rowPositions.clear();
        String previousTitle = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            String title = sectionizer.getSectionTitleForItem((T) listAdapter.getItem(i));
            if (previousTitle == null || !previousTitle.equals(title)) {
                rowTitles.add(title);
                rowPositions.add(Integer.valueOf(-1));
                previousTitle = title;
            }
            rowTitles.add(null);
            rowPositions.add(Integer.valueOf(i));
        }
    }

    private boolean isSectionHeader(int position) {
        return rowPositions.get(position).intValue() == -1;
    }

    @Override
    public int getCount() {
        return rowPositions.size();
    }

    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return rowTitles.get(position);
        }
        return listAdapter.getItem(rowPositions.get(position).intValue());
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            return -1;
        }
        return listAdapter.getItemId(rowPositions.get(position).intValue());
    }

    @Override
    public int getViewTypeCount() {
        // the wrapped adapter's types plus one for headers
        return listAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return listAdapter.getViewTypeCount();
        }
        return listAdapter.getItemViewType(rowPositions.get(position).intValue());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (isSectionHeader(position)) {
            return false;
        }
        return listAdapter.isEnabled(rowPositions.get(position).intValue());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            View header = convertView;
            if (header == null) {
                header = LayoutInflater.from(context).inflate(sectionHeaderLayoutId, parent, false);
            }
            ((TextView) header.findViewById(sectionTitleTextViewId)).setText(rowTitles.get(position));
            return header;
        }
        return listAdapter.getView(rowPositions.get(position).intValue(), convertView, parent);
    }
}
