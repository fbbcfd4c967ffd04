package com.quamevan.player.common.plugins;

/**
 * What the app asks of a plug-in object. The plug-in's entry class and the objects its verbs return
 * extend this; the app calls them through doSomeThing with a verb first and the verb's arguments
 * after it (see PluginMidWareManager). A verb that an object does not know gives null.
 */
public class BasePluginDefault {
    public int versionCode;

    public Object doSomeThing(Object... args) {
        return null;
    }

    /**
     * The address of the icon of a play source, or null when the plug-in has none.
     */
    public String getOriginDrawable(String origin) {
        return null;
    }
}
