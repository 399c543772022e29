/*
 * Maps seven fixed game package names to a short label, a test server host name and a supported
 * flag, each through a string switch. It also derives a package prefix from the game class name
 * held by TestManager. The three switches share the package-name constants but do not cover the
 * same names, so a package can be supported and still have no server host.
 */
package com.huawei.hwbest.floatview;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.manager.TestManager;

import java.util.Optional;

/**
 * game util
 */
public class GameUtil {

    /**
     * These package names are the case labels of all three switches, so they must stay
     * compile-time constants. Adding a game means adding it to each switch that should know about
     * it.
     */
    private static final String BOB = "com.ztgame.bob";
    private static final String CF = "com.tencent.tmgp.cf";
    private static final String IG = "com.tencent.ig";
    private static final String PBUGMHD = "com.tencent.tmgp.pubgmhd";
    private static final String SGAME = "com.tencent.tmgp.sgame";
    private static final String SPEEDMOBILE = "com.tencent.tmgp.speedmobile";
    private static final String WEBPOP = "com.tencent.tmgp.WePop";

    private GameUtil() {
    }

    /**
     * the game's abbreviation
     *
     * @param packageName
     * @return String
     */
    static public Optional<String> getAbbreviation(String packageName) {
        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // name. An unlisted package gives Optional.empty(), and every listed one gives a present
        // value because the literals are never null.
        switch (packageName) {
            case PBUGMHD: {
                return Optional.ofNullable("hpjy");
            }
            case CF: {
                return Optional.ofNullable("cyhx：qzwz");
            }
            case IG: {
                return Optional.ofNullable("PUBG");
            }
            case SGAME: {
                return Optional.ofNullable("wzry");
            }
            case SPEEDMOBILE: {
                return Optional.ofNullable("qqfc");
            }
            case BOB: {
                return Optional.ofNullable("qqdzz");
            }
            case WEBPOP: {
                return Optional.ofNullable("ppkdcgfjsb");
            }
            default: {
                return Optional.empty();
            }
        }
    }

    /**
     * package part of the game class name
     *
     * @return String
     */
    public static String getGameBackPkg() {
        String gameCls = TestManager.getInstance().getGameCls();
        if (StringUtil.isEmpty(gameCls)) {
            return "";
        }
        // Splits at the last dot: "a.b.Game" gives position 3 and returns "a.b". A class name with
        // no dot returns "", the same as an empty one.
        int position = gameCls.lastIndexOf(".");
        if (position < 0) {
            return "";
        }
        return gameCls.substring(0, position);
    }

    /**
     * get test address by game packageName
     *
     * @param packageName
     * @return String
     */
    public static String getServerAddr(String packageName) {
        // WEBPOP has no case here, so it falls to default and returns null even though
        // isSupportedGame accepts it. Callers must check for null.
        switch (packageName) {
            case PBUGMHD: {
                return "wx71.pg.qq.com";
            }
            case CF: {
                return "dsgroup2.cfm.qq.com";
            }
            case IG: {
                return "euspeed.igamecj.com";
            }
            case SGAME: {
                return "aqq.smoba.qq.com";
            }
            case SPEEDMOBILE: {
                return "pvp2.qsm.qq.com";
            }
            case BOB: {
                return "acc.battleofballs.com";
            }
            default: {
                return null;
            }

        }
    }

    /**
     * is supports game
     *
     * @param packageName
     * @return boolean
     */
    static public boolean isSupportedGame(String packageName) {
        // The seven listed constants fall through to a single true. Anything else, including a
        // listed name with different letter case, returns false.
        switch (packageName) {
            case PBUGMHD:
            case CF:
            case IG:
            case SGAME:
            case SPEEDMOBILE:
            case BOB:
            case WEBPOP: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
