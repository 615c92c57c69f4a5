/*
 * Starts with an empty list and a single-choice adapter, then fetches the area list from the
 * network only, with no cache. On success it replaces the list, refreshes the adapter and checks
 * the row whose flag image URL equals the one passed in. Rows with a continent are disabled
 * section titles drawn with a category layout. A click on a country row returns its image and code
 * and closes the activity.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.CountryAreaBeanList;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.CountryAreaParser;
import com.letv.loginsdk.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家/地区区号选择: 以洲为分组列出国家, 选中后返回 8192, 带 IMAGEDATA (国旗地址) 与 COUNTRYCODE (区号)
 */
public class ChooseCountryAreaActivity extends ListActivity {

    /**
     * Empty until the response arrives, then replaced as a whole rather than appended to.
     */
    private List<CountryAreaBeanList.CountryAreaBean> mAreas = new ArrayList<CountryAreaBeanList.CountryAreaBean>();
    private String mSelectedImageUrl;

    /**
     * The caller receives the result with request code 0.
     */
    public static void lunch(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ChooseCountryAreaActivity.class);
        intent.putExtra("IMAGEDATA", imageUrl);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null, in which case no row is checked.
        mSelectedImageUrl = getIntent().getStringExtra("IMAGEDATA");
        // Single-choice mode makes setItemChecked draw the radio button in
        // simple_list_item_single_choice rows.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setListAdapter(new CountryAreaAdapter());
        new LetvRequest<CountryAreaBeanList>(CountryAreaBeanList.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().getCountryArea())
                .setParser(new CountryAreaParser()).setCallback(new SimpleResponse<CountryAreaBeanList>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<CountryAreaBeanList> request, CountryAreaBeanList result, DataHull hull,
                            VolleyResponse.NetworkResponseState state) {
                        // On failure the toast shows and the list keeps what it had, which is
                        // empty on first load.
                        if (state != VolleyResponse.NetworkResponseState.SUCCESS) {
                            UITools.showToast(ChooseCountryAreaActivity.this, R.string.net_no);
                            return;
                        }
                        mAreas = result.getCountryAreaBeanList();
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                        for (int i = 0; i < mAreas.size(); i++) {
                            // In single-choice mode each setItemChecked clears the previous check,
                            // so the last matching row wins.
                            if (mSelectedImageUrl != null && mSelectedImageUrl.equals(mAreas.get(i).getCountryAreaImage())) {
                                getListView().setItemChecked(i, true);
                            }
                        }
                    }
                }).add();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes mAreas directly, since the list has no header views; disabled title
        // rows do not fire clicks.
        CountryAreaBeanList.CountryAreaBean area = mAreas.get(position);
        Intent data = new Intent();
        data.putExtra("IMAGEDATA", area.getCountryAreaImage());
        data.putExtra("COUNTRYCODE", area.getCountryAreaId());
        setResult(8192, data);
        finish();
    }

    /** 洲名为分组标题 (不可点), 其余为国家: 名称 +区号 */
    private class CountryAreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return mAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep recycling from handing a title row's view to a country row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isEnabled(position) ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // A null continent marks a country row; title rows carry the continent's name there.
            return mAreas.get(position).getCountryBelongContinent() == null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryAreaBeanList.CountryAreaBean area = mAreas.get(position);
            if (convertView == null) {
                // Both framework layouts have a TextView as their root, which the cast below
                // relies on.
                int layout = isEnabled(position) ? android.R.layout.simple_list_item_single_choice : android.R.layout.preference_category;
                convertView = LayoutInflater.from(ChooseCountryAreaActivity.this).inflate(layout, parent, false);
            }
            TextView textView = (TextView) convertView;
            if (isEnabled(position)) {
                // A name of Canada with area id 1 shows as "Canada +1".
                textView.setText(area.getCountryAreaName() + " +" + area.getCountryAreaId());
            } else {
                textView.setText(area.getCountryBelongContinent());
            }
            return convertView;
        }
    }
}
