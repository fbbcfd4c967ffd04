// Part of the YunGao ad SDK stand-in (com.yungao.jhsdk.manager): what every ad manager shares,
// the ad ids that init() has been given.
package com.yungao.jhsdk.manager;

import com.yungao.jhsdk.SDKConfiguration;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdViewManager {

    private final Set<String> adIds = ConcurrentHashMap.newKeySet();

    public void init(SDKConfiguration configuration, String adId) {
        adIds.add(adId);
    }

    public boolean isInitialised(String adId) {
        return adIds.contains(adId);
    }
}
