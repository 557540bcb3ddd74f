package com.game.Util;

/**
 * Hands the enterprise server's answer on to the caller's listener.
 */
public class EnterpriseListener extends LoginListener {
    public EnterpriseListener(SdkHttpListener listener) {
        super(listener);
    }
}
