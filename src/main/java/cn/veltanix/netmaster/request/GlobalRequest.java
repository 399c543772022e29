package cn.veltanix.netmaster.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.veltanix.netmaster.data.IspInfo;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.APIUtils;

/**
 * Asks the app's backend about the phone's network and the app. Blocking calls.
 */
public class GlobalRequest {
    private static final String LOG_TAG = "GlobalRequest";

    /**
     * The public address and provider of the network the phone is on, as the backend sees it:
     * GET /api/ispInfo gives {ip, ispCn, provinceCn, cityCn}. Null when it cannot be had.
     */
    public IspInfo getIspInfo() {
        JSONObject json = getJson("/api/ispInfo");
        if (json == null) {
            return null;
        }
        IspInfo info = new IspInfo();
        info.ip = json.optString("ip");
        info.ispCn = json.optString("ispCn");
        info.provinceCn = json.optString("provinceCn");
        info.cityCn = json.optString("cityCn");
        return info;
    }

    /**
     * The app's download page, which a shared report links to: GET /api/downloadUrl gives {url}.
     * Empty when it cannot be had.
     */
    public String getDownloadURL() {
        JSONObject json = getJson("/api/downloadUrl");
        return json == null ? "" : json.optString("url");
    }

    private JSONObject getJson(String path) {
        String body = HttpClientHelper.get(APIUtils.getDebugUrl(path));
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            ALog.e(LOG_TAG, path + ": " + e);
            return null;
        }
    }
}
