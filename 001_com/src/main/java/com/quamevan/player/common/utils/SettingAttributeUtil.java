/*
 * Keeps the player's settings (decoder, render mode, aspect ratio and several on/off switches) in
 * one shared-preferences file. Each read is paired with a write under the same key, and each read
 * falls back to a fixed default when nothing is stored. The int codes defined here are what gets
 * stored, so a value written by one screen, such as the aspect dialog, is read back by others. It
 * also reports the device's IPv4 address by walking the network interfaces.
 */
package com.quamevan.player.common.utils;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class SettingAttributeUtil {

    /**
     * Render codes stored under the render_type key; getDefaultRender falls back to
     * RENDER_SURFACE_VIEW (1) when nothing was saved.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Decoder codes; getMediaCodec returns MEDIA_CODEC_HARD when nothing has been saved.
     */
    public static final int MEDIA_CODEC_SOFT = 0;
    public static final int MEDIA_CODEC_HARD = 1;

    /**
     * Aspect codes saved by setAspectPortion; the aspect dialog writes only 0, 2 and 3, and it
     * shows any other stored value as fit-parent.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0; // without clip
    public static final int AR_ASPECT_FILL_PARENT = 1; // may clip
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    public static final int AR_MATCH_PARENT = 3;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    /**
     * Each public key string is paired with the boolean default that its getter returns when the
     * key has never been written; for example, getIsStartAuto gives false on first run.
     */
    public static final String autoSwitchResource = "auto_switch_resource";
    public static final boolean isAutomaticSwitchingSource = true;
    public static final String skipOverHeadAndTail = "skip_over_head_and_tail";
    public static final boolean isSkipOverHeadAndTailAuto = true;
    public static final String startAuto = "start_app_auto";
    public static final boolean isStartAuto = false;
    public static final String playNextAuto = "play_next_auto";
    public static final boolean isPlayNextAuto = true;

    /**
     * Name of the preferences file that holds every key; changing it makes every getter fall back
     * to its default.
     */
    private static final String sharedPFFileName = "SharedPSettingAttribute";
    private static final String media_codec = "media_codec";
    private static final String renderType = "render_type";
    private static final String aspect_portion = "aspect_portion";

    public static void setMediaCodec(int intCodec){
        SharedPreferencesUtil.instance(sharedPFFileName).saveData(UtilBase.getAppContext(), media_codec, intCodec);
    }

    public static int getMediaCodec(){
        // The stored value comes back as an Object and is unboxed by the cast, so a value under
        // this key that is not an Integer throws ClassCastException.
        return  (int) SharedPreferencesUtil.instance(sharedPFFileName).getData(UtilBase.getAppContext(), media_codec, MEDIA_CODEC_HARD);
    }

    public static void setAspectPortion(int intPortion){
        SharedPreferencesUtil.instance(sharedPFFileName).saveData(UtilBase.getAppContext(), aspect_portion, intPortion);
    }

    public static int getAspectPortion(){
        return  (int) SharedPreferencesUtil.instance(sharedPFFileName).getData(UtilBase.getAppContext(), aspect_portion, AR_ASPECT_FIT_PARENT);
    }

    /**
     * Determines the default rendering mode
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface renderType{

    }

    /*
    get default render mode
     */
    public static int getDefaultRender(){
        // renderType here resolves to the String key field, not to the annotation of the same
        // name, because fields and types live in different namespaces.
        return (int) SharedPreferencesUtil.instance(sharedPFFileName).getData(UtilBase.getAppContext(), renderType, RENDER_SURFACE_VIEW);
    }

    /*
   set user-defined render mode
   */
    public static void setDefaultRender(@renderType int render){
        // The @renderType annotation is kept only in source, so at run time any int is stored as
        // given.
        SharedPreferencesUtil.instance(sharedPFFileName).saveData(UtilBase.getAppContext(), renderType, render);
    }

    public static Boolean getIsSwitchSourcePlayFailAuto(){
        // Returns a Boolean object; callers that unbox it get the stored value, or true when the
        // key is unset.
        return (Boolean) SharedPreferencesUtil.instance(sharedPFFileName).getData(UtilBase.getAppContext(), autoSwitchResource, isAutomaticSwitchingSource);
    }

    public static void setIsSwitchSourcePlayFailAuto(Boolean isAutomaticSwitchingSource){
        SharedPreferencesUtil.instance(sharedPFFileName).saveData(UtilBase.getAppContext(), autoSwitchResource, isAutomaticSwitchingSource);
    }

    public static Boolean getIsSkipOverHeadAndTailAuto(){
        return (Boolean) SharedPreferencesUtil.instance(sharedPFFileName).getData(UtilBase.getAppContext(), skipOverHeadAndTail, isSkipOverHeadAndTailAuto);
    }

    public static void setIsSkipOverHeadAndTailAuto(Boolean isSkipOverHeadAndTailAuto){
        SharedPreferencesUtil.instance(sharedPFFileName).saveData(UtilBase.getAppContext(), skipOverHeadAndTail, isSkipOverHeadAndTailAuto);
    }

    public static Boolean getIsStartAuto(){
        return (Boolean) SharedPreferencesUtil.instance(sharedPFFileName).getData(UtilBase.getAppContext(), startAuto, isStartAuto);
    }

    public static void setIsStartAuto(Boolean isStartAuto){
        SharedPreferencesUtil.instance(sharedPFFileName).saveData(UtilBase.getAppContext(), startAuto, isStartAuto);
    }

    public static Boolean getIsPlayNextAuto(){
        return (Boolean) SharedPreferencesUtil.instance(sharedPFFileName).getData(UtilBase.getAppContext(), playNextAuto, isPlayNextAuto);
    }

    /**
     * The device's first IPv4 address that is not a loopback one; "" when it has none.
     */
    public static String getIpStr(){
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces; that case
            // maps to "".
            if (interfaces == null) {
                return "";
            }
            // Collections.list copies each Enumeration into a list for the for-each loops; the
            // first match, in the order the system lists interfaces and addresses, wins.
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interface can be read
        }
        // Reached when no non-loopback IPv4 address exists or when reading the interfaces failed.
        return "";
    }
}
