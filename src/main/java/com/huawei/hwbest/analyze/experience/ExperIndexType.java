/*
 * Enumerates the experience index kinds, each with a numeric id and a string resource for its
 * label; getTypeById maps an id back to a constant, and ExperScoreCalc matches these constants
 * against the weights it loads.
 */
package com.huawei.hwbest.analyze.experience;

import com.huawei.hwbest.R;

/**
 * E2E体验指数类型
 */
public enum ExperIndexType {

    COMPLEX(999),
    VIDEO (0,R.string.ott_test),
    WEB (1,R.string.web_test),
    SPEED (2,R.string.speed_test),
    MOBILE_GAMES (3,R.string.game_test),
    CLOUD_GAME(4),
    VR_VIDEO ( 5,R.string.vr_video_test),
    VR_GAME(6),
    DY_VIDEO (7,R.string.dy_video_test),
    OTHER (-1);

    private int typeId;
    /**
     * Constants built with only an id keep this status_unknown label.
     */
    private int stringId = R.string.status_unknown;

    ExperIndexType( int typeId) {
        this.typeId = typeId;
    }

    ExperIndexType(int typeId, int stringId) {
        this.typeId = typeId;
        this.stringId = stringId;
    }

    public static ExperIndexType getTypeById(int id) {
        for (ExperIndexType type : ExperIndexType.values()) {
            if (type.typeId == id) {
                return type;
            }
        }

        // Any id that no constant carries, e.g. 42, falls back to OTHER, as does -1, OTHER's own
        // id.
        return ExperIndexType.OTHER;
    }

    public int getStringId() {
        return stringId;
    }

    public int getTypeId() {
        return typeId;
    }
}
