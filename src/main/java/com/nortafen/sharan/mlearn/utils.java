package com.nortafen.sharan.mlearn;

/**
 * Settings shared by the screens.
 */
public class utils {

    /**
     * The server that every screen talks to: the replacement in stubs/, run on this machine.
     */
    public static String base = "http://localhost:8642";
}
