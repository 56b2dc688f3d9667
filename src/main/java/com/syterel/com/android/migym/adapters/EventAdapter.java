/*
 * An ArrayAdapter of Event objects that also records which positions are section separators, so
 * getItemViewType and isClickingListHeaderItem can tell headers from ordinary items. getView
 * returns the view it is given unchanged; the inflater, context and separator list are protected,
 * so subclasses can reach them.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.syterel.com.android.migym.Data.Info.Event;

import java.util.ArrayList;

@SuppressWarnings({"SameReturnValue", "BooleanMethodIsAlwaysInverted"})
public class EventAdapter extends ArrayAdapter<Event> {
    // View type values: separators report 0 and ordinary events report 1.
    public final static int TYPE_SEPARATOR = 0;
    public final static int TYPE_ITEM = 1;

    // Holds list positions, not events, so the entries no longer match if items are inserted or
    // removed before them.
    protected ArrayList<Integer> separatorsSet = new ArrayList<Integer>();
    private ArrayList<Event> events = null;
    protected LayoutInflater inflater;
    protected Context context;
    protected String className;

    public EventAdapter(Context ctx, int textViewResourceId, ArrayList<Event> objects) {
        super(ctx, textViewResourceId, objects);
        events = objects;
        context = ctx;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<Event> getEventList() {
        return events;
    }

    public void addSeparatorItem(Event item) {
        // Records the index of the last item currently in the adapter, so call it right after
        // adding the separator event; with 5 items it records 4.
        separatorsSet.add(this.getCount() - 1);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // The null guard keeps a null observer from reaching the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public boolean isClickingListHeaderItem(int position) {
        return separatorsSet.contains(position);
    }


    @Override
    public int getItemViewType(int position) {
        // contains scans the whole separator list, so each lookup grows with the number of
        // separators.
        return separatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
