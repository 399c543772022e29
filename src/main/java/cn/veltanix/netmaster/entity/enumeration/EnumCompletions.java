/*
 * Completion status of a test; AbstractTestResult.setCompletions runs the failure hook only for
 * FAILURE.
 */
package cn.veltanix.netmaster.entity.enumeration;

public enum  EnumCompletions {
    SUCCESS,
    FAILURE;
}
