// Stand-in for Agora RTM's ErrorInfo (io.agora.rtm): the error code of a failed RTM call.
package io.agora.rtm;

public class ErrorInfo {
    private final int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
