/*
 * Holds the image URL and the cache location options that DiskImageCache reads to build the cache
 * file path.
 */
package com.iflytek.voiceads.cache;

public class CacheSetting {

    private String cacheFolder;
    private String imageUrl;
    private String fileName;

    public enum CacheRoot {
        INTERNAL_CACHE, EXTERNAL_CACHE
    }

    /**
     * Defaults to external storage; DiskImageCache still falls back to the internal cache dir when
     * the external path is empty or unavailable.
     */
    private CacheRoot cacheRoot = CacheRoot.EXTERNAL_CACHE;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCacheRoot(CacheRoot root) {
        this.cacheRoot = root;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCacheFolder() {
        return cacheFolder;
    }

    /**
     * Used whenever getCacheFolder() returns null or empty.
     */
    public String getDefaultFolder() {
        return "ifly_image_cache";
    }

    public String getFileName() {
        return fileName;
    }

    public CacheRoot getCacheRoot() {
        return cacheRoot;
    }

}
