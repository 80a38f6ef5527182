/*
 * Empty class with no fields or methods.
 */
package com.tormetra.http;

public class ConnectNet {

}
