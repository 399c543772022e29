/*
 * Fetches the server status message and decides whether the caller should show it or carry on
 * normally. queryStatus sends the request and compares a usable answer against the last version
 * kept in default shared preferences, and saveVersion writes newer versions there. The outcome
 * goes to the ServerLister: listener with the message, or normal.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.ServerStatusBean;

public class ServerStatusManager {
    private Context context;
    private SharedPreferences sharedPreferences;
    private ServerLister serverLister;

    /**
     * The flag passed to listener is true when the server reports status 1 and false otherwise.
     */
    public interface ServerLister {
        void listener(String msg, boolean flag);

        void normal();
    }

    public ServerStatusManager(Context context, ServerLister serverLister) {
        this.context = context;
        this.serverLister = serverLister;
    }

    /**
     * Preferences are fetched lazily on first use and shared with queryStatus.
     */
    private void saveVersion(int version) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        sharedPreferences.edit().putInt("server_version", version).apply();
    }

    public void queryStatus(boolean force) {
        HttpClient.get("/prompting/moblie/queryServerStatus", null, null, ServerStatusBean.class, force, new HttpCallback<ServerStatusBean>() {
            @Override
            public void fail(HttpFail f) {
                if (serverLister != null) {
                    serverLister.normal();
                }
            }

            @Override
            public void call(ServerStatusBean t) {
                // Answers that are null, not code 1, or without data trigger neither callback.
                if (t != null && t.getCode() == 1 && t.getData() != null) {
                    if (sharedPreferences == null) {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    }
                    // Defaults to 0, so any positive version counts as new on the first run.
                    int version = sharedPreferences.getInt("server_version", 0);
                    // With status 1 the message is shown on every query, and the version is only
                    // stored.
                    if (t.getData().getServerStatus() == 1) {
                        if (t.getData().getVersion() > version) {
                            saveVersion(t.getData().getVersion());
                        }

                        if (!TextUtils.isEmpty(t.getData().getServerMessage())) {
                            if (serverLister != null) {
                                serverLister.listener(t.getData().getServerMessage(), true);
                            }
                        } else {
                            if (serverLister != null) {
                                serverLister.normal();
                            }
                        }
                    } else {
                        // Otherwise a message is shown once per version: with 3 stored, receiving
                        // 4 saves 4 and calls listener, and the same answer again gives 4 > 4
                        // false and calls normal.
                        if (t.getData().getVersion() > version && !TextUtils.isEmpty(t.getData().getServerMessage())) {
                            saveVersion(t.getData().getVersion());
                            if (serverLister != null) {
                                serverLister.listener(t.getData().getServerMessage(), false);
                            }
                        } else {
                            if (serverLister != null) {
                                serverLister.normal();
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Runs the same query with force set to false.
     */
    public void queryStatus() {
        queryStatus(false);
    }
}
