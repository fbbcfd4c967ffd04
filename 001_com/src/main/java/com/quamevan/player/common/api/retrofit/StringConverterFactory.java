package com.quamevan.player.common.api.retrofit;

/**
 * The String converter, made through a factory method.
 */
public class StringConverterFactory extends ToStringConverterFactory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }
}
