/*
 * Drives one game-detection run against a remote service. `uploadGameData` zips the collected game
 * directory and uploads it, then `requestProgress` polls the analysis status for the same IMEI and
 * task id, and `addGameToHis` stores a finished result. All outcomes reach a single
 * `OnProgressListener`, which must be registered with `setUp` first; without it the request and
 * upload calls return silently. The singleton also carries two flags that callers set while a
 * detection is under way.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.os.Environment;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.entity.CollectorResults;
import cn.veltanix.netmaster.entity.HttpFail;
import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.result.GameProResp;
import com.huawei.hwbest.entity.result.HistoryListResult;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.provider.CollectorResultProvider;
import com.huawei.hwbest.provider.GameResultProvider;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.utils.FileUtils;
import com.huawei.hwbest.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class GameManager {
    private static final AppLogger LOG = new AppLogger("GameManager");
    /**
     * Sent to `onProgress` for status WAITING, when the server has no progress figure yet.
     */
    private static final int DEFAULT_VALUE = -1;
    /**
     * Failure code whose server message is replaced by `PARSE_FAIL`, the same text used when the
     * failure carries no message.
     */
    private static final int ERROR_CODE = 1000;
    /**
     * Used both as the zip file's name on disk and as the `fileName` parameter of the upload, so
     * the two stay in step.
     */
    private static final String FILE_NAME = "best-game.zip";
    /**
     * Directory under the data directory whose contents are zipped for upload.
     */
    private static final String GAME_PATH = "bestgame";
    private static final String WAITING = "WAITING";
    private static final String RUNNING = "RUNNING";
    private static final String SUCCESS = "SUCCESS";
    private static final String PARSE_FAIL = "解析失败";
    private static final String FAILURE = "FAILURE";
    /**
     * 手机是否正在检测游戏
     */
    private boolean isGaming;
    /**
     * 是否从GP返回
     */
    private boolean isFromGp;

    /**
     * Only one listener is kept; `setUp` replaces it, and the HTTP callbacks read this field when
     * they fire, so whichever listener is set then gets the result.
     */
    private OnProgressListener listener;

    private static GameManager instance;

    private GameManager() {
    }

    /**
     * Lazily created on first call; `synchronized` keeps two threads from building separate
     * instances.
     */
    public static synchronized GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public boolean isGaming() {
        return isGaming;
    }

    public void setGaming(boolean gaming) {
        isGaming = gaming;
    }

    public void setUp(OnProgressListener listener) {
        this.listener = listener;
    }

    public boolean isFromGp() {
        return isFromGp;
    }

    public void setFromGp(boolean fromGp) {
        isFromGp = fromGp;
    }

    /**
     * True only while a detection is flagged as running and the GP return flag is not set.
     */
    public boolean isGameFailed() {
        return isGaming && !isFromGp;
    }

    /**
     * 请求游戏进度
     */
    public void requestProgress() {
        if (listener == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("imei", SettingManager.getInstance().getImei());
        // Same IMEI and task id as the upload, so the server reports on the data uploaded for this
        // test.
        params.put("taskId", String.valueOf(TestManager.getInstance().getTestId()));
        HttpClient.get("/mobileGame/queryAnalysisResult", params, GameProResp.class, new HttpCallback<GameProResp>() {
            @Override
            public void fail(HttpFail fail) {
                // Example: a failure with code 1000 and message "x" reports `PARSE_FAIL`, while
                // code 500 with "x" reports "x".
                if (StringUtil.isEmpty(fail.getMsg()) || fail.getCode() == ERROR_CODE) {
                    listener.onFailed(PARSE_FAIL);
                } else {
                    listener.onFailed(fail.getMsg());
                }
            }

            @Override
            public void call(GameProResp data) {
                // A response code of 1 marks a usable answer; any other code is reported as
                // `PARSE_FAIL` without looking at the status.
                if (data.getCode() == 1) {
                    sendMsg(data);
                } else {
                    listener.onFailed(PARSE_FAIL);
                }
            }
        });
    }

    private void sendMsg(GameProResp data) {
        // A status not matching the four constants produces no callback at all, so the listener
        // hears nothing for that response.
        switch (data.getData().getStatus()) {
            // RUNNING reports the progress value but sends no further request, so the caller must
            // call `requestProgress` again to keep polling.
            case RUNNING:
                listener.onProgress(data.getData().getProgress());
                break;
            case FAILURE:
                String errorMsg = StringUtil.isEmpty(data.getData().getErrorMsg()) ? PARSE_FAIL :
                        data.getData().getErrorMsg();
                listener.onFailed(errorMsg);
                break;
            // WAITING reports -1 and immediately issues another request; this repeats, one HTTP
            // call per round, for as long as the server answers WAITING.
            case WAITING:
                listener.onProgress(DEFAULT_VALUE);
                requestProgress();
                break;
            case SUCCESS:
                listener.onSuccess(data.getData().getResult());
                break;
            default:
                break;
        }
    }

    /**
     * 上传游戏数据
     */
    public void uploadGameData() {
        if (listener == null) {
            return;
        }
        // `null` means no collected data was found, an empty string means zipping failed; both
        // lead to `onMissData` only if `StringUtil.isEmpty` treats them as empty.
        String path = getGameZip();
        if (StringUtil.isEmpty(path)) {
            listener.onMissData();
        } else {
            // Fired before the HTTP call, so the listener always sees `onUploadStart` ahead of
            // `onUploadSuccess` or `onFailed`.
            listener.onUploadStart();
            Map<String, String> params = new HashMap<>();
            params.put("imei", SettingManager.getInstance().getImei());
            params.put("taskId", String.valueOf(TestManager.getInstance().getTestId()));
            params.put("fileName", FILE_NAME);
            HttpClient.upload("/mobileGame/uploadCollectFile", params, path, BaseResp.class, new HttpCallback<BaseResp>() {
                @Override
                public void fail(HttpFail fail) {
                    LOG.warn("timeout GAME_UPLOAD");
                    listener.onFailed("上传数据失败");
                }

                @Override
                public void call(BaseResp data) {
                    // Transport failures and a non-1 response code both report the same
                    // upload-failed message; only the latter logs the server message.
                    if (data.getCode() == 1) {
                        listener.onUploadSuccess();
                    } else {
                        LOG.warn("GAME_UPLOAD", data.getMsg());
                        listener.onFailed("上传数据失败");
                    }
                }
            });
        }
    }

    private String getGameZip() {
        // Stays empty if an IOException occurs before the zip path is built.
        String zipFileName = "";
        try {
            // 这里获取的是data路径
            String rootDir = Environment.getDataDirectory().getCanonicalPath();
            LOG.info(" rootDir = %s", rootDir);
            String goalDir = rootDir + File.separator + GAME_PATH;
            File file = new File(goalDir);
            // Returns `null` when the directory is absent, not a directory, unreadable
            // (`listFiles` gives `null`), or empty.
            if (!file.exists() || !file.isDirectory() || file.listFiles() == null
                || file.listFiles().length == 0) {
                return null;
            }
            zipFileName = rootDir + File.separator + FILE_NAME;
            // The source directory is deleted right after zipping, so a second call finds nothing
            // and returns `null` unless new data was collected; an IOException anywhere in the
            // block skips the delete.
            new ZipUtils().zip(goalDir, zipFileName);
            FileUtils.delete(goalDir);
        } catch (IOException e) {
            LOG.error(e, "zip files error");
            // An IOException after the zip path was set still yields an empty string, so a partly
            // written zip is never reported.
            zipFileName = "";
        }
        return zipFileName;
    }

    /**
     * 将结果添加进历史记录
     *
     * @param result 游戏结果
     * @param c      上下文
     * @return 构造的结果
     */
    public Optional<HistoryListResult> addGameToHis(Context c, GameProResp.Data.Result result) {
        // Without collector results for the current test nothing is stored and an empty `Optional`
        // is returned.
        CollectorResults collectorResults = TestManager.getInstance().getCollectorResults();
        if (collectorResults == null) {
            return Optional.empty();
        }
        // Both rows are persisted before the in-memory history is updated, so a later
        // `HistoryManager.init` reload finds them.
        new CollectorResultProvider(c).insert(collectorResults);
        new GameResultProvider(c).insert(result);
        // Only the game slot is filled; the returned entry holds just this game result plus the
        // test's collector data.
        return Optional.ofNullable(HistoryManager.getInstance().addHistoryResult(
            collectorResults, null, null,
            null, result, null, c));
    }

    /**
     * 删除游戏文件
     */
    public void clearGp() {
        try {
            // Looks under external storage, not the data directory used by `getGameZip`; an
            // IOException is logged and nothing is deleted.
            String dirPath = Environment.getExternalStorageDirectory().getCanonicalPath() +
                File.separator + "bestgame";
            FileUtils.delete(dirPath);
        } catch (IOException e) {
            LOG.info("IOException=%s", e.getMessage());
        }
    }

    /**
     * `onProgress` may fire many times per poll cycle, with -1 while waiting; each run ends in one
     * of `onFailed`, `onMissData` or `onSuccess`.
     */
    public interface OnProgressListener {
        /**
         * 进度
         *
         * @param progress 当前进度
         */
        void onProgress(int progress);

        /**
         * 检测失败
         *
         * @param errorMsg 错误信息
         */
        void onFailed(String errorMsg);

        /**
         * 缺少数据
         */
        void onMissData();

        /**
         * 开始上传
         */
        void onUploadStart();

        /**
         * 上传成功
         */
        void onUploadSuccess();

        /**
         * 解析成功
         *
         * @param result 解析结果
         */
        void onSuccess(GameProResp.Data.Result result);
    }
}
