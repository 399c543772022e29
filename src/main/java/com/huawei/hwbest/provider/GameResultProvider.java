/*
 * Each game result passed to insert becomes one JSON row in game_result, tagged with the current
 * test id by ResultProvider.
 */
package com.huawei.hwbest.provider;

import android.content.Context;

import com.huawei.hwbest.entity.result.GameProResp;

/**
 * The game_result table of SpeedProProvider.
 */
public class GameResultProvider extends ResultProvider {
    public GameResultProvider(Context context) {
        super(context, "game_result");
    }

    public void insert(GameProResp.Data.Result result) {
        insertResult(result);
    }
}
