// Stand-in for the secure-coding library's NoPermissionCheckerException
// (com.huawei.secure.android.common.exception): the checked exception that PermissionUtil catches.
package com.huawei.secure.android.common.exception;

public class NoPermissionCheckerException extends Exception {
    public NoPermissionCheckerException(String message) {
        super(message);
    }
}
