/*
 * Parses the reply to an image-compress request into an ImageCompressBean holding the result and
 * errorCode strings from the first results entry. Unlike the other requests here, it posts to the
 * CMS_URL constant from the upload configuration.
 */
package com.ixdeto.sdk.ui.request;

import com.letv.upload.config.LetvUploadConfiguration;
import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.ImageCompressBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCompressRequest extends LetvCmdPostRequest {
    private final String TAG = "ImageCompressRequest";

    public ImageCompressRequest() {
    }

    public Object parser(Object response) {
        if (response != null) {

        } else
            return null;
        try {
            ImageCompressBean restBase = null;
            JSONObject jsonObject = new JSONObject((String) response);
            if (jsonObject == null)
                return null;
            // Without a results key, no exception is raised and the method returns null. An empty
            // results array throws at get(0) and also ends in null.
            if (jsonObject.has("results")) {
                restBase = new ImageCompressBean();
                JSONArray JsonList = jsonObject.getJSONArray("results");
                JSONObject myJson = (JSONObject) JsonList.get(0);
                // optString yields an empty string for a missing key, so result and errorCode are
                // never null here.
                restBase.result = myJson.optString("result");
                restBase.errorCode = myJson.optString("errorCode");
            }
            return restBase;
        } catch (Exception e) {
            DebugLog.logErr("ImageCompressRequest", e.getMessage());
            return null;
        }
    }

    public String getUrl() {
        return LetvUploadConfiguration.CMS_URL;
    }
}
