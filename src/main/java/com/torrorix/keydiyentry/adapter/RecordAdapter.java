/*
 * Adapts a list of NameEntry records to rows that each show a name and a check mark. setRecords
 * swaps in a new list and selected row, then refreshes the view. getView reuses rows through a
 * ViewHolder kept in each row's tag.
 */
package com.torrorix.keydiyentry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.model.NameEntry;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
	private ArrayList records = null;
	private int selectedPosition = -1;
	
	private Context context = null;
	
	public RecordAdapter(Context context) {
		this.context = context;
		records = new ArrayList();
	}
	
	/**
	 * Shows records, with the check mark on row selectedPosition (-1 for none).
	 */
	public void setRecords(ArrayList records, int selectedPosition) {
		// Keeps the caller's list itself rather than a copy.
		this.records = records;
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	
	public NameEntry getRecord(int i) {
		// getItemId returns i unchanged, so this reads index i. Every element must be a NameEntry,
		// or the cast fails.
		return (NameEntry) records.get((int)getItemId(i));
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int i) {
		return getRecord(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ViewHolder h = null;
		
		if(v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.name_item, vg, false);
			h = new ViewHolder(this);
			
			h.titleView = (TextView) v.findViewById(R.id.name_entry);
			h.checkView = (ImageView) v.findViewById(R.id.item_state);
			v.setTag(h);
		} else {
			h = (ViewHolder)v.getTag();
		}
		
		// Rows are filled only when the list has entries. INVISIBLE keeps the check mark's space,
		// so names stay aligned across all rows.
		if(records != null && records.size() >= 1) {
			h.titleView.setText(((NameEntry)records.get(i)).getName());
			
			if(selectedPosition == i) {
				h.checkView.setVisibility(View.VISIBLE);
			} else {
				h.checkView.setVisibility(View.INVISIBLE);
			}
		}
		
		return v;
	}
}
