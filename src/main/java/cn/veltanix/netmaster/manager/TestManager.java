/*
 * Process-wide singleton that caches the two server-supplied lists the tests use: videos to play
 * and web items to load. A video query replaces the cache only on a non-empty answer, while a web
 * query falls back to a bundled JSON resource when the answer is empty or the request fails.
 * getCurrentVideo rotates through the cached videos with vIndex capping how many go out per round;
 * videoError returns a slot after a failure and resetVideo starts a new round.
 */
package cn.veltanix.netmaster.manager;

import android.content.Context;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import cn.veltanix.netmaster.entity.videotest.VideoResp;
import com.huawei.hwbest.entity.webtest.WebItem;
import cn.veltanix.netmaster.entity.webtest.WebItemsResp;
import cn.veltanix.netmaster.net.HttpCallBack;
import cn.veltanix.netmaster.net.HttpUtil;
import cn.veltanix.netmaster.net.SpeedProGsonHolder;
import cn.veltanix.netmaster.utils.Ioutils;
import cn.veltanix.netmaster.utils.Utils;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TestManager  {
    private final List<VideoInfoNew> mVideoInfoList = new ArrayList<>();
    private static TestManager instance;
    /**
     * Rotation position in the video list; it is never reset, so each round carries on where the
     * previous one stopped.
     */
    private int curVIndex;
    /**
     * Number of videos handed out in the current round.
     */
    private int vIndex;

    private TestManager() {}

    public static synchronized TestManager getInstance() {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    private final List<WebItem> items = new ArrayList<>();

    private long testId;
    private static final int NUM_ONE_ZERO_ZERO_ZERO = 1000;
    private static final int NUM_TWTY = 20;
    private static final int NUM_MINUS_ONE = -1;

    public long getTestId() {
        return testId;
    }

    public void generateTestId() {
        this.testId = System.currentTimeMillis();
    }

    /**
     * Returns a video only while vIndex is 0 or 1, so two per round, and null when the list is
     * empty. Example with three videos and curVIndex 0: calls return item 0, item 1, then null; if
     * videoError runs after the second call, the next call returns item 2.
     */
    public VideoInfoNew getCurrentVideo() {
        if (vIndex <= 1 && !mVideoInfoList.isEmpty()) {
            vIndex++;
            int size = mVideoInfoList.size();

            return mVideoInfoList.get((curVIndex++) % size);
        }
        return null;
    }

    public void videoError() {
        --vIndex;
    }

    /**
     * Returns a new list of the first five items, or of all of them when fewer are loaded.
     */
    public List<WebItem> getItems() {
        // A fresh list, so callers can change it without touching the cache; the WebItem objects
        // themselves are shared.
        List<WebItem> items = new ArrayList<>();
        for (int i = 0; i < 5 && i < this.items.size(); i++) {
            items.add(this.items.get(i));
        }

        return items;
    }

    public void queryServerVideo(HttpCallBack callBack) {
        HttpUtil.get("/speed-4funcs/api/configuration/getVideoList", null, VideoResp.class, new HttpCallBack<VideoResp>() {

            @Override
            public void call(VideoResp resp) {
                // Only a non-empty answer replaces the cache; an empty answer or a request failure
                // keeps the old list and calls fail with null. Success passes null to call, so
                // callers read the videos through getCurrentVideo.
                if (resp != null && !Utils.isEmpty(resp.data)) {
                    mVideoInfoList.clear();
                    mVideoInfoList.addAll(resp.data);

                    if (callBack != null) {
                        callBack.call(null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.fail(null);
                    }
                }
            }

            @Override
            public void fail(HttpFail fail) {
                if (callBack != null) {
                    callBack.fail(null);
                }
            }
        });
    }

    public boolean needQueryVideo() {
        return Utils.isEmpty(mVideoInfoList);
    }

    public boolean needQueryWeb() {
        return Utils.isEmpty(items);
    }

    public void queryServerWebItems(Context context) {
        HttpUtil.get("/speed-4funcs/api/configuration/getWebList", null, WebItemsResp.class, new HttpCallBack<WebItemsResp>() {
            @Override
            public void call(WebItemsResp resp) {
                // Unlike the video query, an empty answer or a failure reloads the cache from the
                // bundled resource.
                if (resp != null && resp.getData() != null && !resp.getData().isEmpty()) {
                    items.clear();
                    items.addAll(resp.getData());
                } else {
                    initWebItems(context);
                }
            }

            @Override
            public void fail(HttpFail fail) {
                initWebItems(context);
            }
        });
    }

    private void initWebItems(Context context) {
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(R.raw.weblistinfo);
            String jsonText = Ioutils.read(is);
            // The TypeToken carries the List<WebItem> element type, which Gson cannot get from a
            // class literal because of erasure. items is cleared only after parsing, so an
            // exception while reading or parsing leaves the old entries.
            List<WebItem> localWebItems = SpeedProGsonHolder.getGson().fromJson(jsonText, new TypeToken<List<WebItem>>() {}.getType());
            items.clear();
            items.addAll(localWebItems);
        } finally {
            if (is != null) {
                try {
                    // Close errors are ignored so they never replace an exception thrown in the
                    // try block or undo a finished load.
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Fills the cache from the bundled resource, without a request, only when nothing is cached.
     */
    public void checkWebItems(Context context) {
        if (Utils.isEmpty(items)) {
            initWebItems(context);
        }
    }

    public void resetVideo() {
        // Starts a new round of two videos; curVIndex is left alone so the rotation continues.
        vIndex = 0;
    }
}
