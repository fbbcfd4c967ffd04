package com.ixtario.task.util;

/**
 * The addresses of the task server's APIs, on the live server unless useTest() switched to the
 * test server.
 */
public final class ApiBuilder {
    private static final String SERVER = "http://api.ixtario.com/";
    private static final String TEST_SERVER = "http://test.ixtario.com/";
    private static final String CZ_SDK_PRE = "czsdk/";

    private static volatile String server = SERVER;

    public static void useTest() {
        server = TEST_SERVER;
    }

    /**
     * The address of an API of the task SDK, e.g. "sdkreqtasklist".
     */
    public static String useCZSdkPre(String api) {
        return server + CZ_SDK_PRE + api;
    }
}
