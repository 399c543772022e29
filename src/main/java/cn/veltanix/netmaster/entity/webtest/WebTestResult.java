/*
 * Holds the outcome of testing one URL in a web or game test: three timing values, download speed,
 * several scores, and a status code. The timing fields start at -1 to mean no result yet, and
 * status starts at STATUS_WAITING. Callers move status through the STATUS_* codes with setStatus,
 * which accepts any int without checking it against those constants. The two finish flags are kept
 * apart from status and default to false.
 */
package cn.veltanix.netmaster.entity.webtest;

/**
 * 上传网页、游戏测试结果对象
 */
public class WebTestResult {
    // 测试响应时间、加载时间、首屏时间默认使用毫秒数。="-1"没有测试结果
    private long loadingTime = -1;
    private long firstScreen = -1;
    private long responseTime = -1;

    /**
     * Every status code is zero or negative, and only STATUS_SUCCESS is zero, so any negative
     * status is a state other than normal completion.
     */
    public static final int STATUS_START = -2; //开始测试,除了3种测试结果外，测试过程中还需要一个状态值，用于标注开始测试了
    public static final int STATUS_TIMEOUT = -1; // 超时
    public static final int STATUS_SUCCESS = 0; //测试正常结束
    public static final int STATUS_WAITING = -3; //测试等待开始
    public static final int STATUS_WILL_FINISH = -4;
    /**
     * Nothing in this class keeps this flag in step with responseTime or status; it changes only
     * through setResponseTimeFinish.
     */
    private boolean isResponseTimeFinish;

    private float downSpeed; //下载速度

    private float mos; //网页mos

    private String url;
    private String name;

    private long startTime;

    /**
     * A new object reports STATUS_WAITING (-3) until a caller sets another code.
     */
    private int status = STATUS_WAITING;

    /**
     * This flag defaults to false and is not derived from status.
     */
    private boolean isCurrentTestFinish;

    /**
     * These three scores are stored beside mos, but no method here combines them into mos or into
     * each other.
     */
    private float resMos;
    private float firstMos;
    private float loadMos;


    public long getLoadingTime() {
        return loadingTime;
    }

    /**
     * Passing -1 brings back the no-result marker described on the timing fields; any other long
     * is stored as given.
     */
    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public long getFirstScreen() {
        return firstScreen;
    }

    public void setFirstScreen(long firstScreen) {
        this.firstScreen = firstScreen;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public boolean isResponseTimeFinish() {
        return isResponseTimeFinish;
    }

    public void setResponseTimeFinish(boolean responseTimeFinish) {
        isResponseTimeFinish = responseTimeFinish;
    }


    public float getDownSpeed() {
        return downSpeed;
    }

    public void setDownSpeed(float downSpeed) {
        this.downSpeed = downSpeed;
    }

    public float getMos() {
        return mos;
    }

    public void setMos(float mos) {
        this.mos = mos;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCurrentTestFinish() {
        return isCurrentTestFinish;
    }

    public void setCurrentTestFinish(boolean currentTestFinish) {
        isCurrentTestFinish = currentTestFinish;
    }

    public float getResMos() {
        return resMos;
    }

    public void setResMos(float resMos) {
        this.resMos = resMos;
    }

    public float getFirstMos() {
        return firstMos;
    }

    public void setFirstMos(float firstMos) {
        this.firstMos = firstMos;
    }

    public float getLoadMos() {
        return loadMos;
    }

    public void setLoadMos(float loadMos) {
        this.loadMos = loadMos;
    }
}
