package cn.veltanix.netmaster.request;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.data.UploadReturn;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.APIUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * The speed test's calls to the app's backend: the server list, a result and the two reports.
 * Blocking calls; a result travels as the JSON of SpeedTestResult.
 */
public class SpeedTestRequest {
    private static final String LOG_TAG = "SpeedTestRequest";

    /**
     * GET /api/servers?version=V gives {version, servers: [{id, ip, ispPinyin, ispCn, dlurl,
     * upurl, area, partition, name}]}; the servers come only when the list differs from version V.
     * Adds them to out and returns the backend's version, or "" when the list cannot be had.
     */
    public String getServerList(String version, List<ServerInfo> out) {
        String body = HttpClientHelper.get(APIUtils.getDebugUrl("/api/servers") + "&version=" + encode(version));
        if (body == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONArray servers = json.optJSONArray("servers");
            for (int i = 0; servers != null && i < servers.length(); i++) {
                JSONObject s = servers.getJSONObject(i);
                ServerInfo info = new ServerInfo();
                info.setId(s.getString("id"));
                info.setIp(s.getString("ip"));
                info.setIspPinyin(s.getString("ispPinyin"));
                info.setIspCn(s.getString("ispCn"));
                info.setUrlDownload(s.getString("dlurl"));
                info.setUrlUpload(s.getString("upurl"));
                info.setArea(s.getString("area"));
                info.setPartition(s.getString("partition"));
                info.setServerName(s.getString("name"));
                out.add(info);
            }
            return json.getString("version");
        } catch (JSONException e) {
            ALog.e(LOG_TAG, "server list: " + e);
            return "";
        }
    }

    /**
     * POST /api/results with the result; the answer {avgArea, avgIsp, rate} compares it with the
     * results uploaded so far. Null when it cannot be had.
     */
    public UploadReturn uploadTestResult(SpeedTestResult result) {
        String body = HttpClientHelper.post(APIUtils.getDebugUrl("/api/results"), new Gson().toJson(result));
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            UploadReturn ur = new UploadReturn();
            ur.mAvgSpeedArea = json.getDouble("avgArea");
            ur.mAvgSpeedCn = json.getDouble("avgIsp");
            ur.mRatePercent = (float) json.getDouble("rate");
            return ur;
        } catch (JSONException e) {
            ALog.e(LOG_TAG, "upload result: " + e);
            return null;
        }
    }

    /**
     * POST /api/reports with the result, as kept on the phone.
     */
    public void uploadTestResultToBUAPP(SpeedTestResult result) {
        HttpClientHelper.post(APIUtils.getDebugUrl("/api/reports"), new Gson().toJson(result));
    }

    /**
     * POST /api/failures?type=T&msg=M with the failed run's result; type tells the phase that
     * failed (0 download, 1 upload, 2 ping).
     */
    public void uploadTestFailResultToBUAPP(SpeedTestResult result, int type, String msg) {
        HttpClientHelper.post(APIUtils.getDebugUrl("/api/failures") + "&type=" + type + "&msg=" + encode(msg),
                new Gson().toJson(result));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
