/*
 * Binds delivery report items into list rows; each row is a DeliveryReportListItem view that
 * receives the item's recipient, status and timestamp strings. getView reuses a recycled row of
 * that type and inflates a new one otherwise.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teltario.message.R;

import java.util.List;

/**
 * Adapter for the delivery report list items.
 */
public class DeliveryReportAdapter extends ArrayAdapter<DeliveryReportItem> {
	public DeliveryReportAdapter(Context context, List<DeliveryReportItem> items) {
		super(context, R.layout.delivery_report_list_item, R.id.recipient, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeliveryReportItem item = getItem(position);
		DeliveryReportListItem v;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// attachToRoot is false so the list, not the inflater, adds the row to parent.
			v = (DeliveryReportListItem) inflater.inflate(R.layout.delivery_report_list_item, parent, false);
		} else {
			if (!(convertView instanceof DeliveryReportListItem)) {
				return convertView;
			}
			v = (DeliveryReportListItem) convertView;
		}
		v.bind(item.recipient, item.status, item.timestamp);
		return v;
	}
}
