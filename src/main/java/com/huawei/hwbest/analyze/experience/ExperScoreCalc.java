/*
 * Scores measured items and rolls them into one complex grade. init reads three JSON arrays from
 * raw resources into static lists shared by all instances: per-type weights, per-item grade bands
 * and complex grade bands. For each item, calcExperScore looks up the weight, derives the earned
 * score, ratio and band, and adds the scores to a COMPLEX result. That result's own ratio is then
 * graded against the complex bands. init has to fill the lists before calcExperScore can grade
 * anything.
 */
package com.huawei.hwbest.analyze.experience;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.utils.CommonUtil;
import com.huawei.hwbest.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * E2E体验指数计算
 */
public class ExperScoreCalc {

    private static final AppLogger LOG =
            new AppLogger("ExperScoreCalc");

    /**
     * 默认等级
     */
    private static final int DEFAULT_GRADE = -1;

    /**
     * 体验指数权重
     */
    private static List<ExperIndexWeight> indexWeights;

    /**
     * 指标体验指数等级阈值
     */
    private static List<ExperLevel> singleIndexLevelThrs;

    /**
     * 综合指数体验指数等级阈值
     */
    private static List<ExperLevel> complexIndexLevelThrs;

    /**
     * Divides earned score by total score, e.g. 20 / 25 = 0.8. A zero total skips the division, so
     * no NaN or infinity reaches the band lookup, and the old ratio is kept.
     */
    private void calcExperLevelRatio(ExperParams experParams) {
        if (experParams.getTotalScore() != 0) {
            experParams.setRatio(experParams.getExperScore() / experParams.getTotalScore());
        }
    }

    /**
     * Returns the first band in list order with lowValue <= ratio < highValue, or null when no
     * band holds the ratio.
     */
    private ExperLevel getIndexExperLevel(List<ExperLevel> values, double ratio) {
        for (ExperLevel level : values) {
            if (ratio >= level.getLowValue() && ratio < level.getHighValue()) {
                return level;
            }
        }

        return null;
    }

    /**
     * 按类型查找权重，找不到时返回空权重
     */
    private ExperIndexWeight getIndexWeight(ExperIndexType type) {
        // When a type appears twice in the config, the first entry in file order wins.
        for (ExperIndexWeight weight : indexWeights) {
            if (weight.getType() == type) {
                return weight;
            }
        }

        LOG.error(String.format(Locale.ENGLISH, "The weight(type is %s) can't find in " +
                "res/raw, so return empty weight.", type));
        return ExperIndexWeight.getEmpty(type);
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Each call replaces all three lists, so calling init again reloads the config.
        LOG.info("Start init calc experience level config.");

        // 指数体验权重解析
        indexWeights = parseJsonFileForList(context.getResources()
                        .openRawResource(R.raw.experience_index_weight),
                ExperIndexWeight[].class);

        // 指标体验指数等级阈值解析
        singleIndexLevelThrs = parseJsonFileForList(context.getResources()
                        .openRawResource(R.raw.experience_single_index_threshold),
                ExperLevel[].class);

        // 综合指数体验指数等级阈值解析
        complexIndexLevelThrs = parseJsonFileForList(context.getResources()
                        .openRawResource(R.raw.experience_complex_index_threshold),
                ExperLevel[].class);

        LOG.info("End init calc experience level config.");
    }

    /**
     * A null stream, empty content or malformed JSON each yield an empty list, which
     * calcExperScore treats as missing config; a failed close is only logged.
     */
    private static <T> List<T> parseJsonFileForList(InputStream inputStream, Class<T[]> inClass) {
        List<T> list = new ArrayList<>();
        if (inputStream == null) {
            return list;
        }

        final String content = StreamUtil.readString(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            LOG.error("IOException.", e.getMessage());
        }

        if (CommonUtil.isEmptyString(content)) {
            return list;
        }

        try {
            list.addAll(Arrays.asList(GsonProvider.getGson()
                    .fromJson(content, inClass)));
        } catch (JsonSyntaxException e) {
            LOG.error("Parse json to object error.", e);
        }

        return list;
    }

    /**
     * E2E体验指数计算
     */
    public ExperParams calcExperScore(List<ExperParams> experParams) {
        ExperParams complexParams = new ExperParams();
        complexParams.setType(ExperIndexType.COMPLEX);

        // Early returns leave the level null and the grade at 0, not DEFAULT_GRADE.
        if (CommonUtil.isEmpty(experParams)) {
            LOG.error("experParams is empty.");
            return complexParams;
        }

        if (CommonUtil.isEmpty(indexWeights)
                || CommonUtil.isEmpty(singleIndexLevelThrs)
                || CommonUtil.isEmpty(complexIndexLevelThrs)) {
            LOG.error("indexWeights or singleIndexLevelThrs or complexIndexLevelThrs is empty.");
            return complexParams;
        }

        for (ExperParams experParam : experParams) {
            // 计算该指标体验指数得分
            ExperIndexWeight weight = getIndexWeight(experParam.getType());
            // Example: value 4, ppSeries 5 and weight 25 give experScore 20, totalScore 25 and
            // ratio 0.8.
            experParam.setTotalScore(weight.getWeight());
            experParam.setExperScore(experParam.getValue() * weight.getPpSeries());

            // 计算该指标体验指数得分百分比
            calcExperLevelRatio(experParam);

            // 计算该指标体验指数等级
            experParam.setLevel(getIndexExperLevel(singleIndexLevelThrs, experParam.getRatio()));

            experParam.setGrade(
                    (experParam.getLevel() == null) ? DEFAULT_GRADE : experParam.getLevel()
                            .getGrade());

            // 计算综合指数指数参数
            complexParams.setTotalScore(complexParams.getTotalScore() + experParam.getTotalScore());
            complexParams.setExperScore(
                    complexParams.getExperScore() + experParam.getExperScore());
        }

        // 计算综合指数的体验指数得分百分比
        calcExperLevelRatio(complexParams);

        // 计算综合指数的体验指数等级
        complexParams.setLevel(getIndexExperLevel(complexIndexLevelThrs, complexParams.getRatio()));

        complexParams.setGrade(
                (complexParams.getLevel() == null) ? DEFAULT_GRADE : complexParams.getLevel()
                        .getGrade());

        return complexParams;
    }
}
