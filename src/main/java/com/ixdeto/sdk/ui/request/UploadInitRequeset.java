/*
 * Fetches upload credentials. The parser records how long the request took, then builds a
 * TokenBean from the data array inside the first element of results. The context and start time
 * given to the constructor feed the timing record, and endTime is set on every parse. Parse
 * failures are logged and return null.
 */
package com.ixdeto.sdk.ui.request;

import android.content.Context;

import com.letv.upload.config.LetvUploadConfiguration;
import com.letv.upload.config.LetvUploadSetting;
import com.letv.upload.http.bean.TokenBean;
import com.letv.upload.utils.LogUtils;
import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadInitRequeset extends LetvCmdPostRequest {
	private final String TAG = "UploadInitRequeset";
    private Context context;
    private long startTime;
    private long endTime;

    public UploadInitRequeset(Context context, long startTime) {
        this.context = context;
        this.startTime = startTime;
    }

    @Override
	public Object parser(Object str) {

		TokenBean tokenBean = null;
		try {
			LogUtils.log(LetvUploadConfiguration.getUploadurl(),getClass().getName(),"sourceData:"+(String) str);
			// 耗时处理
			endTime = System.currentTimeMillis();
            // The timing is recorded before parsing, so it is saved even when the reply is
            // malformed.
            LetvUploadSetting.setTimeCost(context, "D11",startTime,endTime);
			JSONObject o = new JSONObject((String) str);
			if (o != null) {

				JSONArray array = null;

				if (o.has("results")) {
					array = o.getJSONArray("results");
				}
				JSONObject json = null;
				if (array != null) {
					// Element 0 is taken directly, so an empty results array throws and yields
					// null.
					json = array.getJSONObject(0);
					array = json.getJSONArray("data");
					tokenBean = new TokenBean();
					// Each element overwrites the same fields, so the last entry wins; an empty
					// data array returns a TokenBean with nothing set.
					for (int i = 0; i < array.length(); i++) {
						json = array.getJSONObject(i);
						tokenBean.appkey = json.getString("appkey");
						tokenBean.thumbnail_outkey = json.getString("outkey");
						tokenBean.thumbnail_token = json.getString("token");
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logErr(TAG, e.getMessage());
			tokenBean = null;
		}
		return tokenBean;
	}

	@Override
	public String getUrl() {
		return UIConstants.getBaseUrl();
	}
}
