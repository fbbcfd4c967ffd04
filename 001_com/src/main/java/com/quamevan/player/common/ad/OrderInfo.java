package com.quamevan.player.common.ad;

/**
 * One entry of the ad order: the name of an ad network, as registered in AdManager.adMap.
 */
public class OrderInfo {
    private String name;

    public String getName() {
        return name;
    }
}
