package com.quamevan.player.app_clink.comm;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;

/**
 * Finds a port that no server of this device listens on.
 */
public class SysFreePort {

    private static final Random RANDOM = new Random();

    /**
     * A port picked at random between min and max, not checked.
     */
    public static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static SysFreePort custom() {
        return new SysFreePort();
    }

    /**
     * Asks the system for a free port and frees it again at once, for the caller to listen on.
     */
    public int getPortAndFree() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
