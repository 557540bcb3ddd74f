package com.game.Util;

/**
 * Hands the game server's answer on to the caller's listener.
 */
public class ServerUrlListener extends LoginListener {
    public ServerUrlListener(SdkHttpListener listener) {
        super(listener);
    }
}
