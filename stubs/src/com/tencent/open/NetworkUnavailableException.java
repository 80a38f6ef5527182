// Stand-in for the QQ sign-in SDK (com.tencent.open.NetworkUnavailableException): the exception
// type IRequestListener.onNetworkUnavailableException takes.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(String message) {
        super(message);
    }
}
