package com.ixtario.ad.core;

import com.google.gson.annotations.SerializedName;

/**
 * A picture of an ad: its name ("image", "icon", "image1" to "image3") and address. The server
 * sends them as n and u.
 */
public class MaterialUrl {
    @SerializedName("n")
    public String name;
    @SerializedName("u")
    public String url;
}
