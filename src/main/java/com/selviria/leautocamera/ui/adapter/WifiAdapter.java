/*
 * Shows a list of Wi-Fi scan results, one SSID per row, in the platform's single-text row. The
 * list passed in is kept, not copied. Rows are inflated only when there is no view to reuse, and
 * positions serve as item ids.
 */
package com.selviria.leautocamera.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The dash cams' access points of a scan, one SSID a row.
 */
public class WifiAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<ScanResult> mResults;

    public WifiAdapter(Context context, ArrayList<ScanResult> results) {
        mInflater = LayoutInflater.from(context);
        mResults = results;
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no view is handed back for reuse.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mResults.get(position).SSID);
        return convertView;
    }
}
