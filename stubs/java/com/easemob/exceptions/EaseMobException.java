// Stand-in for the chat SDK's checked exception. Codes used by the stand-in: -1015 the user already
// exists, -1005 empty or wrong user name/password, -1021 not logged in, -1000 no such user.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    private final int errorCode;

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
