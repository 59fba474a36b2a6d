/*
 * Server answer with only a status code and message.
 */
package com.lormebex.sdk.api;

public class PasswordResult {
    public int code;
    public String msg;
}
