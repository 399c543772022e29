package com.huawei.hwbest.entity;

import java.io.Serializable;

/**
 * Base of a test's configuration.
 */
public abstract class AbstractTest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Seconds the test may run.
     */
    protected int timeout;
}
