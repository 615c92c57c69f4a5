/*
 * Extends BaseInfo with an obj field typed as DiscoverInfos, exposed through a getter.
 */
package com.selviria.leautocamera.domain.respone;

public class DetaiVideoInfo extends BaseInfo<Object>{
	private DiscoverInfos obj;

	public DiscoverInfos getObj() {
		return obj;
	}

}
