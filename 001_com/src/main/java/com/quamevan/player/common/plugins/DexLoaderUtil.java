package com.quamevan.player.common.plugins;

import com.quamevan.player.common.LogUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the plug-in. On this host the plug-in is a jar of JVM classes: installing it opens a class
 * loader over the given files whose parent is the app's loader, so the plug-in resolves the plug-in
 * API (BasePluginDefault, NewVideoInfo...) to the app's own classes, while its own classes are
 * never taken from the app's class path. A later install over the same app loader replaces the
 * earlier one; the earlier loader is left open for the objects it already made.
 */
public class DexLoaderUtil {
    private static final Map<ClassLoader, ClassLoader> pluginLoaders = new HashMap<>();

    static synchronized void install(ClassLoader parent, List<? extends File> files) {
        URL[] urls = new URL[files.size()];
        try {
            for (int i = 0; i < urls.length; i++) {
                urls[i] = files.get(i).toURI().toURL();
            }
        } catch (MalformedURLException e) {
            LogUtil.e(e);
            return;
        }
        pluginLoaders.put(parent, new URLClassLoader(urls, parent));
    }

    /**
     * Installs the plug-in at dexPath over this class's loader and checks that className loads
     * from it. optimizedDirectory and libraryPath have no use on this host.
     */
    public static boolean injectAboveEqualApiLevel14(String dexPath, String optimizedDirectory, String libraryPath, String className) {
        ClassLoader appLoader = DexLoaderUtil.class.getClassLoader();
        install(appLoader, Collections.singletonList(new File(dexPath)));
        try {
            loadClass(appLoader, className);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Loads className from the plug-in installed over loader.
     */
    public static synchronized Class<?> loadClass(ClassLoader loader, String className) throws ClassNotFoundException {
        ClassLoader pluginLoader = pluginLoaders.get(loader);
        if (pluginLoader == null) {
            throw new ClassNotFoundException(className + ": no plug-in installed");
        }
        return pluginLoader.loadClass(className);
    }
}
