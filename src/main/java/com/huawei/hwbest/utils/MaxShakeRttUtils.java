/*
 * Scans one stage's list of delay samples for abnormal points and for the largest rise above a
 * base delay, writing flags and maxima into a shared DiagnosisResult and a result data bean. The
 * caller sets a DelayDataSource and calls analyze, and the source's network type (0, 1, 3, 4 or 5)
 * selects the stage. The index lists kept on the instance carry over between calls, so points
 * flagged in earlier stages, together with their neighbours, are skipped in later ones. The order
 * of analyze calls on one instance therefore matters.
 */
package com.huawei.hwbest.utils;

import com.huawei.hwbest.analyze.diagnosis.DiagnosisResult;
import com.huawei.hwbest.entity.result.DiagnoiseResultBean;
import com.huawei.hwbest.log.AppLogger;
import network.delay.shake.data.DelayDataSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MaxShakeRttUtils {
    private static final AppLogger logger = new AppLogger("MaxShakeRttUtils");
    /**
     * Sample positions flagged per stage; each list is created on first access and never reset, so
     * each analyze call appends to what earlier calls left.
     */
    private List<Integer> afterCrossIndexes;
    private List<Integer> beforeCrossIndexes;
    private List<Integer> bearerIndexes;
    private List<Integer> brasIndexes;
    private DelayDataSource dataSource;
    private final DiagnosisResult diagnosisResult;
    private List<Integer> familyIndexes;

    /**
     * Orders numeric strings from largest to smallest; a string that fails to parse is logged and
     * compared as equal.
     */
    public static class MyComparator implements Comparator<String>, Serializable {
        private static final long serialVersionUID = 6376924660161524812L;

        @Override // java.util.Comparator
        public int compare(String o1, String o2) {
            try {
                if (Integer.parseInt(o1) > Integer.parseInt(o2)) {
                    return -1;
                }
                return o1.equals(o2) ? 0 : 1;
            } catch (NumberFormatException e) {
                MaxShakeRttUtils.logger.error("sort parse error");
                return 0;
            }
        }
    }

    public MaxShakeRttUtils(DiagnosisResult diagnosisResult) {
        this.diagnosisResult = diagnosisResult;
    }

    public void setDataSource(DelayDataSource dataSource2) {
        this.dataSource = dataSource2;
    }

    public List<Integer> getBeforeCrossIndexes() {
        if (this.beforeCrossIndexes == null) {
            this.beforeCrossIndexes = new ArrayList();
        }
        return this.beforeCrossIndexes;
    }

    public List<Integer> getBrasIndexes() {
        if (this.brasIndexes == null) {
            this.brasIndexes = new ArrayList();
        }
        return this.brasIndexes;
    }

    public void analyze() {
        // Needs setDataSource first; the source supplies the samples, the base delay used as min,
        // and the bean that receives the result.
        dispatchShakeAnalysis(this.dataSource.getDelayList(), this.dataSource.getBaseDelay(), this.dataSource.getResultData());
    }

    private void dispatchShakeAnalysis(List<String> items, double min, DiagnoiseResultBean.Data data) {
        // Positions, as decimal strings, that this stage's scan skips.
        List<String> removeList = new ArrayList<>();
        switch (this.dataSource.getNetworkType()) {
            case 0:
                // Type 0 excludes nothing.
                collectAbnormalIndexes(items, min, data, getFamilyIndexes(), removeList);
                return;
            case 1:
                // Unlike types 3 to 5, type 1 excludes the points around every other stage's
                // flagged positions and skips the range filter, so its exclusion list may keep
                // positions past the end of items.
                addNeighborIndexes(getFamilyIndexes(), removeList);
                addNeighborIndexes(getBrasIndexes(), removeList);
                addNeighborIndexes(getBeforeCrossIndexes(), removeList);
                addNeighborIndexes(getAfterCrossIndexes(), removeList);
                collectAbnormalIndexes(items, min, data, getBearerIndexes(), removeList);
                return;
            case 3:
                addNeighborIndexes(getFamilyIndexes(), removeList);
                filterValidIndexes(items, removeList);
                collectAbnormalIndexes(items, min, data, getBrasIndexes(), removeList);
                return;
            case 4:
                addNeighborIndexes(getFamilyIndexes(), removeList);
                addNeighborIndexes(getBrasIndexes(), removeList);
                filterValidIndexes(items, removeList);
                collectAbnormalIndexes(items, min, data, getBeforeCrossIndexes(), removeList);
                return;
            case 5:
                addNeighborIndexes(getFamilyIndexes(), removeList);
                addNeighborIndexes(getBrasIndexes(), removeList);
                addNeighborIndexes(getBeforeCrossIndexes(), removeList);
                filterValidIndexes(items, removeList);
                collectAbnormalIndexes(items, min, data, getAfterCrossIndexes(), removeList);
                return;
            // Any other type, including 2, leaves both results untouched.
            default:
                return;
        }
    }

    private void filterValidIndexes(List<String> items, List<String> removeList) {
        // Sorts the exclusions from highest to lowest, then drops those outside 0..items.size()-1;
        // entries that fail to parse are kept. E.g. with 20 samples, "29" and "20" go and "19"
        // stays.
        if (removeList.size() > 0) {
            Collections.sort(removeList, new MyComparator());
            removeList.removeIf(removeIndex -> {
                logger.info(" removeIndex %s", removeIndex);
                try {
                    int num = Integer.parseInt(removeIndex);
                    return num < 0 || num >= items.size();
                } catch (NumberFormatException e) {
                    logger.error("removeIndex parse error");
                    return false;
                }
            });
        }
    }

    private void collectAbnormalIndexes(List<String> items, double min, DiagnoiseResultBean.Data data, List<Integer> indexList, List<String> removeList) {
        // Starts at 0, so the reported maximum is never negative, even when every sample lies
        // below min.
        double maxShakeRtt = 0.0d;
        for (int i = 0; i < items.size(); i++) {
            // Excluded positions count neither as abnormal nor toward the maximum.
            if (removeList.contains(i + "")) {
                logger.info("ignor : %s", Integer.valueOf(i));
            } else if (items.get(i).equals("N/A")) {
                indexList.add(Integer.valueOf(i));
            } else {
                // Thresholds per type: home flags values of 20 or more; bearer, before-cross and
                // after-cross flag values above 80; BRAS flags values more than 30 above min. E.g.
                // min 12 and sample 50 gives 38, which flags a BRAS point.
                if (dataSource.getNetworkType() == 0 && Float.valueOf(items.get(i)).floatValue() >= 20.0f) {
                    indexList.add(Integer.valueOf(i));
                    diagnosisResult.setFamilyShakeAbnormal(true);
                }
                if (dataSource.getNetworkType() == 1 && Float.valueOf(items.get(i)).floatValue() > 80.0f) {
                    indexList.add(Integer.valueOf(i));
                    diagnosisResult.setBearerShakeAbnormal(true);
                }
                if (dataSource.getNetworkType() == 3 && ((double) Float.valueOf(items.get(i)).floatValue()) - min > 30.0d) {
                    indexList.add(Integer.valueOf(i));
                    diagnosisResult.setBrasShakeAbnormal(true);
                }
                if (dataSource.getNetworkType() == 4 && Float.valueOf(items.get(i)).floatValue() > 80.0f) {
                    indexList.add(Integer.valueOf(i));
                    diagnosisResult.setBeforeCrossShakeAbnormal(true);
                }
                if (dataSource.getNetworkType() == 5 && Float.valueOf(items.get(i)).floatValue() > 80.0f) {
                    indexList.add(Integer.valueOf(i));
                    diagnosisResult.setAfterCrossShakeAbnormal(true);
                }
                // The maximum is the largest rise over min among samples that were neither
                // excluded nor missing, whether or not they crossed a threshold.
                if (((double) Float.valueOf(items.get(i)).floatValue()) - min > maxShakeRtt) {
                    maxShakeRtt = Double.valueOf(items.get(i)) - min;
                }
            }
        }
        setMaxShakeResult(indexList, removeList, maxShakeRtt, data);
    }

    private void setMaxShakeResult(List<Integer> indexList, List<String> removeList, double maxShakeRtt, DiagnoiseResultBean.Data data) {
        // Sorts ascending in place; this is the same list instance that the public getters return.
        Collections.sort(indexList);
        for (Integer index : indexList) {
            logger.info("indexList : %s", index);
        }
        data.setMaxShakeRtt(maxShakeRtt);
        if (this.dataSource.getNetworkType() == 0) {
            data.setType("homeNetwork");
            this.diagnosisResult.setMaxFamilyNetDelay(maxShakeRtt);
        }
        if (this.dataSource.getNetworkType() == 1) {
            data.setType("bearerNetwork");
            this.diagnosisResult.setMaxBearerNetDelay(maxShakeRtt);
            // Ten or more excluded positions clear the bearer count-over flag; for type 1 this
            // count includes positions that the range filter never removed.
            if (removeList.size() >= 10) {
                this.diagnosisResult.setBearerCountOver(false);
            }
        }
        if (this.dataSource.getNetworkType() == 3) {
            data.setType("bras");
            this.diagnosisResult.setMaxBrasDelay(maxShakeRtt);
            // The same rule applies to BRAS, counted after the range filter.
            if (removeList.size() >= 10) {
                this.diagnosisResult.setBrasCountOver(false);
            }
        }
        if (this.dataSource.getNetworkType() == 4) {
            data.setType("beforeCrossNetwork");
            this.diagnosisResult.setBeforeCrossMaxShakeRtt(maxShakeRtt);
        }
        if (this.dataSource.getNetworkType() == 5) {
            data.setType("afterCrossNetwork");
            this.diagnosisResult.setAfterCrossMaxShakeRtt(maxShakeRtt);
        }
    }

    public List<Integer> getBearerIndexes() {
        if (this.bearerIndexes == null) {
            this.bearerIndexes = new ArrayList();
        }
        return this.bearerIndexes;
    }

    public List<Integer> getAfterCrossIndexes() {
        if (this.afterCrossIndexes == null) {
            this.afterCrossIndexes = new ArrayList();
        }
        return this.afterCrossIndexes;
    }

    public List<Integer> getFamilyIndexes() {
        if (this.familyIndexes == null) {
            this.familyIndexes = new ArrayList();
        }
        return this.familyIndexes;
    }

    // Adds each index and its neighbours (bounded to 0..29) to the exclusion list
    private void addNeighborIndexes(List<Integer> bearer, List<String> removeList) {
        // E.g. flagged positions 0 and 5 add "0", "1", "4", "5" and "6".
        for (Integer pos : bearer) {
            int mPre = pos.intValue() - 1;
            int mNext = pos.intValue() + 1;
            if (mPre >= 0) {
                addIndex(removeList, mPre);
            }
            addIndex(removeList, pos.intValue());
            if (mNext <= 29) {
                addIndex(removeList, mNext);
            }
        }
    }

    private void addIndex(List<String> removeList, int pos) {
        // The string check keeps duplicates out, so a position reached from two flagged neighbours
        // counts once toward the ten-entry checks in setMaxShakeResult.
        if (!removeList.contains("" + pos)) {
            removeList.add("" + pos);
        }
    }
}
