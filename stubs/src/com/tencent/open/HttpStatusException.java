// Stand-in for the QQ sign-in SDK (com.tencent.open.HttpStatusException): the exception type
// IRequestListener.onHttpStatusException takes.
package com.tencent.open;

public class HttpStatusException extends Exception {
    public HttpStatusException(String message) {
        super(message);
    }
}
