package com.huawei.hwbest.entity.trace;

/**
 * One hop of a trace. The engine fills none yet.
 */
public class Hop {
}
