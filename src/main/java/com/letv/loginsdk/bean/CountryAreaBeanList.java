/*
 * Data holder for a list of country or area codes: the outer bean wraps a list of nested entries,
 * and each entry carries four string fields for continent, image, ID and name, reached only
 * through getters and setters.
 */
package com.letv.loginsdk.bean;

import java.util.ArrayList;

/**
 * 区号列表
 */
public class CountryAreaBeanList implements LetvBaseBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, so reading it before any set gives an empty list rather than null;
	 * the field is public, so callers can also read or replace it directly, and the setter may
	 * store null.
	 */
	public ArrayList<CountryAreaBean> CountryAreaBeanList = new ArrayList<CountryAreaBean>();
	
	public ArrayList<CountryAreaBean> getCountryAreaBeanList() {
		return CountryAreaBeanList;
	}
	public void setCountryAreaBeanList(
			ArrayList<CountryAreaBean> countryAreaBeanList) {
		CountryAreaBeanList = countryAreaBeanList;
	}
	
	/**
	 * Nested static so entries can be created without an outer list instance; every field stays
	 * null until its setter is called.
	 */
	public static class CountryAreaBean implements LetvBaseBean{
		private String countryBelongContinent;
		private String countryAreaImage;
		private String countryAreaId;
		private String countryAreaName;
		
		public String getCountryBelongContinent() {
			return countryBelongContinent;
		}
		public void setCountryBelongContinent(String countryBelongContinent) {
			this.countryBelongContinent = countryBelongContinent;
		}
		public String getCountryAreaImage() {
			return countryAreaImage;
		}
		public void setCountryAreaImage(String countryAreaImage) {
			this.countryAreaImage = countryAreaImage;
		}
		public String getCountryAreaId() {
			return countryAreaId;
		}
		public void setCountryAreaId(String countryAreaId) {
			this.countryAreaId = countryAreaId;
		}
		public String getCountryAreaName() {
			return countryAreaName;
		}
		public void setCountryAreaName(String countryAreaName) {
			this.countryAreaName = countryAreaName;
		}
		
		
	}
	
}
