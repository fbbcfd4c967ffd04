// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.std.av.server.object.item.UrlItemNode:
// a ContentDirectory item that points at a URL, as handed to MediaController.setAVTransportURI.
// The getters besides getTitle() are for the MediaController stand-in, which builds the item's
// DIDL-Lite metadata from them.
package org.cybergarage.upnp.std.av.server.object.item;

public class UrlItemNode {
    private String mID = "";
    private String mTitle = "";
    private String mCreator = "";
    private String mUPnPClass = "";
    private String mUrl = "";
    private String mResourceUrl = "";
    private String mResourceProtocolInfo = "";

    public UrlItemNode() {
    }

    public void setID(String id) {
        mID = nonNull(id);
    }

    public String getID() {
        return mID;
    }

    public void setTitle(String title) {
        mTitle = nonNull(title);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCreator(String creator) {
        mCreator = nonNull(creator);
    }

    public String getCreator() {
        return mCreator;
    }

    public void setUPnPClass(String upnpClass) {
        mUPnPClass = nonNull(upnpClass);
    }

    public String getUPnPClass() {
        return mUPnPClass;
    }

    public void setUrl(String url) {
        mUrl = nonNull(url);
    }

    public String getUrl() {
        return mUrl;
    }

    /** The item's res element: its URL and protocolInfo (may be empty). */
    public void setResource(String url, String protocolInfo) {
        mResourceUrl = nonNull(url);
        mResourceProtocolInfo = nonNull(protocolInfo);
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public String getResourceProtocolInfo() {
        return mResourceProtocolInfo;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
