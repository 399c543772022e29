/*
 * Fetches the download list from the backend through HttpClientHelper.get and parses the body with
 * org.json.
 */
package cn.veltanix.netmaster.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.veltanix.netmaster.data.BbumsDownloadList;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.APIUtils;

/**
 * The files the download test fetches.
 */
public class BbumsDownloadListRequest {
    private static final String LOG_TAG = "BbumsDownloadListRequest";

    /**
     * GET /api/downloadList gives {urls: [..]}. Null when it cannot be had.
     */
    public static BbumsDownloadList getDownloadList() {
        // HttpClientHelper.get gives null on any network failure or on a status other than 200,
        // and that null is passed on.
        String body = HttpClientHelper.get(APIUtils.getDebugUrl("/api/downloadList"));
        if (body == null) {
            return null;
        }
        try {
            // A body that is not JSON, or one without a "urls" array, throws JSONException and
            // yields null; an empty array yields an empty list.
            JSONArray urls = new JSONObject(body).getJSONArray("urls");
            BbumsDownloadList list = new BbumsDownloadList();
            for (int i = 0; i < urls.length(); i++) {
                list.downloadUrlList.add(urls.getString(i));
            }
            return list;
        } catch (JSONException e) {
            ALog.e(LOG_TAG, "download list: " + e);
            return null;
        }
    }
}
