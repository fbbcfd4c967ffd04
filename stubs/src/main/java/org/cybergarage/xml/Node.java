// Stand-in for CyberLink for Java (UPnP) org.cybergarage.xml.Node: the description node of a
// device. Here it only keeps the description's elements by name (deviceType, friendlyName, UDN).
package org.cybergarage.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Node {
    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    public Node() {
    }

    /** Text of the child element with this name, or "" when there is none. */
    public String getNodeValue(String name) {
        String value = mValues.get(name);
        return value == null ? "" : value;
    }

    public void setNode(String name, String value) {
        mValues.put(name, value == null ? "" : value);
    }
}
