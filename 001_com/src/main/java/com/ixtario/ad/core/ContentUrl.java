package com.ixtario.ad.core;

import com.google.gson.annotations.SerializedName;

/**
 * A text of an ad: its name ("title", "subtitle", "description", "appname", "packagename") and
 * the text. The server sends them as n and t.
 */
public class ContentUrl {
    @SerializedName("n")
    public String name;
    @SerializedName("t")
    public String text;
}
