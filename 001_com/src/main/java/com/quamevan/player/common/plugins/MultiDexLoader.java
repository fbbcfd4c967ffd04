package com.quamevan.player.common.plugins;

import java.io.File;
import java.util.List;

/**
 * Installs plug-in files over a class loader (see DexLoaderUtil for how this host does it).
 */
public class MultiDexLoader {
    /**
     * Makes the classes in files loadable through DexLoaderUtil.loadClass(loader, ...). dexDir, where
     * optimized dex would go, has no use on this host.
     */
    public static <T extends File> void installSecondaryDexes(ClassLoader loader, File dexDir, List<T> files) {
        DexLoaderUtil.install(loader, files);
    }
}
