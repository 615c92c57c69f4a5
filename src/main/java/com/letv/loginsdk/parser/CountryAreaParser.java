/*
 * Parses a JSON response of continents, each holding a list of countries, into one flat
 * CountryAreaBeanList.
 */
package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.CountryAreaBeanList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryAreaParser extends LetvMasterParser<CountryAreaBeanList> {

	@Override
	protected JSONObject getData(String result) throws Exception {
		return new JSONObject(result);
	}

	@Override
	protected CountryAreaBeanList parse(JSONObject obj) throws Exception {
		CountryAreaBeanList mCountryAreaBeanList = new CountryAreaBeanList();
        ArrayList<CountryAreaBeanList.CountryAreaBean> mCountryAreaArrayList = new ArrayList<CountryAreaBeanList.CountryAreaBean>();
        
        // Flattens two levels into one list. Each continent adds a bean with only its continent
        // set, followed by one bean for each of its countries. Example: [{continent:Asia,
        // contries:[X, Y]}] yields [Asia, X, Y].
        JSONArray countriesJsonArray = getJSONArray(obj, "bean");
        for (int i = 0; i < countriesJsonArray.length(); i++) {
			JSONObject areaJsonObject = countriesJsonArray.getJSONObject(i);
			
			CountryAreaBeanList.CountryAreaBean mCountryBean = new CountryAreaBeanList.CountryAreaBean();
			// getString and getJSONArray throw when a key is missing, and the exception leaves
			// parse, so one malformed entry fails the whole result.
			mCountryBean.setCountryBelongContinent(areaJsonObject.getString("continent"));
			mCountryAreaArrayList.add(mCountryBean);
			
			JSONArray countriesArrayList = areaJsonObject.getJSONArray("contries");
			for (int j = 0; j < countriesArrayList.length(); j++) {
				JSONObject countryObject = countriesArrayList.getJSONObject(j);
				
				CountryAreaBeanList.CountryAreaBean mCountryAreaBean = new CountryAreaBeanList.CountryAreaBean();
				mCountryAreaBean.setCountryAreaId(countryObject.getString("code"));
				mCountryAreaBean.setCountryAreaName(countryObject.getString("name"));
				mCountryAreaBean.setCountryAreaImage(countryObject.getString("flag_url"));
				mCountryAreaArrayList.add(mCountryAreaBean);
			}
			
		}
        mCountryAreaBeanList.setCountryAreaBeanList(mCountryAreaArrayList);
		
		return mCountryAreaBeanList;
	}

}
