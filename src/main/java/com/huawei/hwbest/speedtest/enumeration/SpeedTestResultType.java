/*
 * Enumerates speed test outcomes: SUCCESS and RUNNING, plus failure codes named for configuration,
 * thread pool, insert, FTP, SFTP and HTTP steps, timeouts, break and sleep errors.
 */
package com.huawei.hwbest.speedtest.enumeration;

public enum SpeedTestResultType {
    SUCCESS,
    RUNNING,
    MESSENGER_NULL,
    CONFIG_NULL,
    THREADPOOL_SUBMIT_FAIL,
    THREADPOOL_GET_FUTURE_FAIL,
    INSERT_TEST_FAIL,
    INSERT_RESULT_FAIL,
    CONNECT_FAIL,
    LOGIN_FAIL,
    SET_BINARY_FAIL,
    CHANGE_WORKING_DIRECTORY_FAIL,
    CONNECT_OVERTIME,
    LOGOUT_FAIL,
    SFTP_CONNECT_FAIL,
    SFTP_CHANNEL_OPEN_FAIL,
    SFTP_CHANNEL_QUIT_FAIL,
    DISCONNECT_FAIL,
    BREAK,
    OVERTIME,
    SLEEP_EXCEPTION,
    // HTTP操作结果，响应
    HTTP_INPUT_FAIL,
    HTTP_OUTPUT_FAIL,
    HTTP_RESPONSE_FAIL,
    HTTP_EXCEPTION,
    HM_ERROR
}
