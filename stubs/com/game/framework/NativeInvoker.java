package com.game.framework;

/**
 * Stand-in for the game framework's native bridge: the framework's version.
 */
public class NativeInvoker {
    public static String getFrameworkVersion() {
        return "3.0.0";
    }
}
