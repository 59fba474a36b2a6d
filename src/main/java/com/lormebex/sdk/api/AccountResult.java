/*
 * Server answer to an account call: status code, message and user.
 */
package com.lormebex.sdk.api;

import com.lormebex.sdk.bean.GumpUser;

public class AccountResult {
    public int code;
    public String msg;
    public GumpUser data;
}
