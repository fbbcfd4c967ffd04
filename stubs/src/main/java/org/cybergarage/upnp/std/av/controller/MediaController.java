// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.std.av.controller.MediaController:
// the AVTransport/RenderingControl client. There is no network; each renderer (by UDN) is
// simulated here, and its state is shared by every MediaController, as a real renderer's would be:
// - transport URI and the item's DIDL-Lite metadata (setAVTransportURI), state NO_MEDIA_PRESENT,
//   STOPPED, PLAYING or PAUSED_PLAYBACK (play/pause/stop), status always "OK";
// - position, which runs with android.os.SystemClock.elapsedRealtime() while PLAYING; on reaching
//   the duration the renderer goes to STOPPED at 0:00:00, as at the end of a film; seek() takes a
//   REL_TIME target "H:MM:SS" (or "MM:SS") within 0..duration;
// - duration: no media is decoded, so every URI lasts 10 minutes, unless it ends in a media
//   fragment "#t=START,END" or "#t=,END" (END in seconds), which makes it END seconds long;
// - volume 0..100 (start 50; getVolumeDbRange gives "0 100") and mute, kept as the string last
//   set ("0" or "1", start "0").
// Times are given as "HH:MM:SS". Calls with a null device fail (false / null).
package org.cybergarage.upnp.std.av.controller;

import android.os.SystemClock;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.item.UrlItemNode;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaController {
    private static final String STATUS_OK = "OK";
    private static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
    private static final String STOPPED = "STOPPED";
    private static final String PLAYING = "PLAYING";
    private static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

    private static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;
    private static final Pattern END_FRAGMENT = Pattern.compile("#t=[0-9.]*,([0-9]+(?:\\.[0-9]+)?)$");
    private static final int MAX_VOLUME = 100;

    private static final Map<String, Renderer> RENDERERS = new ConcurrentHashMap<>();

    public MediaController() {
    }

    public class AVPosition {
        private String mTrackDuration = "";
        private String mCurrentPosition = "";

        public String getTrackDuration() {
            return mTrackDuration;
        }

        public String getCurrentPosition() {
            return mCurrentPosition;
        }
    }

    public class TransportInfo {
        public String state;
        public String status;
    }

    public class MediaInfo {
        public String currentUri;
        public String currentUriMetaData;
    }

    public boolean setAVTransportURI(Device dev, UrlItemNode item) {
        Renderer r = renderer(dev);
        if (r == null || item == null) {
            return false;
        }
        String uri = item.getResourceUrl().length() > 0 ? item.getResourceUrl() : item.getUrl();
        if (uri.length() == 0) {
            return false;
        }
        synchronized (r) {
            r.uri = uri;
            r.metaData = didl(item, uri);
            r.durationMs = durationOf(uri);
            r.state = STOPPED;
            r.positionMs = 0;
        }
        return true;
    }

    public boolean play(Device dev) {
        Renderer r = renderer(dev);
        if (r == null) {
            return false;
        }
        synchronized (r) {
            r.advance();
            if (NO_MEDIA_PRESENT.equals(r.state)) {
                return false;
            }
            if (!PLAYING.equals(r.state)) {
                r.state = PLAYING;
                r.sinceMs = SystemClock.elapsedRealtime();
            }
            return true;
        }
    }

    public boolean pause(Device dev) {
        Renderer r = renderer(dev);
        if (r == null) {
            return false;
        }
        synchronized (r) {
            r.advance();
            if (!PLAYING.equals(r.state) && !PAUSED_PLAYBACK.equals(r.state)) {
                return false;
            }
            r.state = PAUSED_PLAYBACK;
            return true;
        }
    }

    public boolean stop(Device dev) {
        Renderer r = renderer(dev);
        if (r == null) {
            return false;
        }
        synchronized (r) {
            if (!NO_MEDIA_PRESENT.equals(r.state)) {
                r.state = STOPPED;
                r.positionMs = 0;
            }
            return true;
        }
    }

    /** Seeks to a REL_TIME target such as "00:02:05". */
    public boolean seek(Device dev, String target) {
        Renderer r = renderer(dev);
        long targetMs = parseTime(target);
        if (r == null || targetMs < 0) {
            return false;
        }
        synchronized (r) {
            r.advance();
            if (NO_MEDIA_PRESENT.equals(r.state) || targetMs > r.durationMs) {
                return false;
            }
            r.positionMs = targetMs;
            r.sinceMs = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /** The current position (RelTime) as "HH:MM:SS". */
    public String getPositionInfo(Device dev) {
        Renderer r = renderer(dev);
        if (r == null) {
            return null;
        }
        synchronized (r) {
            r.advance();
            return formatTime(r.positionMs);
        }
    }

    public boolean getPositionInfo(Device dev, AVPosition pos) {
        Renderer r = renderer(dev);
        if (r == null || pos == null) {
            return false;
        }
        synchronized (r) {
            r.advance();
            pos.mCurrentPosition = formatTime(r.positionMs);
            pos.mTrackDuration = NO_MEDIA_PRESENT.equals(r.state) ? formatTime(0) : formatTime(r.durationMs);
        }
        return true;
    }

    public boolean getMediaInfo(Device dev, MediaInfo info) {
        Renderer r = renderer(dev);
        if (r == null || info == null) {
            return false;
        }
        synchronized (r) {
            info.currentUri = r.uri;
            info.currentUriMetaData = r.metaData;
        }
        return true;
    }

    /** Fills the transport state and status and returns the state. */
    public String getTransportState(Device dev, TransportInfo info) {
        Renderer r = renderer(dev);
        if (r == null) {
            return null;
        }
        String state;
        synchronized (r) {
            r.advance();
            state = r.state;
        }
        if (info != null) {
            info.state = state;
            info.status = STATUS_OK;
        }
        return state;
    }

    public boolean setVolume(Device dev, int volume) {
        Renderer r = renderer(dev);
        if (r == null) {
            return false;
        }
        synchronized (r) {
            r.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        }
        return true;
    }

    public String getVolume(Device dev) {
        Renderer r = renderer(dev);
        if (r == null) {
            return null;
        }
        synchronized (r) {
            return String.valueOf(r.volume);
        }
    }

    /** The volume range as "MIN MAX". */
    public String getVolumeDbRange(Device dev) {
        return renderer(dev) == null ? null : "0 " + MAX_VOLUME;
    }

    /** Sets the desired mute, "0" or "1", and keeps it as given. */
    public boolean setMute(Device dev, String mute) {
        Renderer r = renderer(dev);
        if (r == null || !("0".equals(mute) || "1".equals(mute))) {
            return false;
        }
        synchronized (r) {
            r.mute = mute;
        }
        return true;
    }

    public String getMute(Device dev) {
        Renderer r = renderer(dev);
        if (r == null) {
            return null;
        }
        synchronized (r) {
            return r.mute;
        }
    }

    private static Renderer renderer(Device dev) {
        if (dev == null) {
            return null;
        }
        return RENDERERS.computeIfAbsent(dev.getUDN(), udn -> new Renderer());
    }

    private static long durationOf(String uri) {
        Matcher m = END_FRAGMENT.matcher(uri);
        if (m.find()) {
            return (long) (Double.parseDouble(m.group(1)) * 1000);
        }
        return DEFAULT_DURATION_MS;
    }

    private static String formatTime(long ms) {
        long s = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** "H:MM:SS", "MM:SS", optionally with a fraction of a second, in ms; -1 when malformed. */
    private static long parseTime(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            return -1;
        }
        try {
            double seconds = 0;
            for (int i = 0; i < parts.length; i++) {
                double v = i == parts.length - 1 ? Double.parseDouble(parts[i]) : Long.parseLong(parts[i]);
                if (v < 0) {
                    return -1;
                }
                seconds = seconds * 60 + v;
            }
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String didl(UrlItemNode item, String uri) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"" + xml(item.getID()) + "\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + xml(item.getTitle()) + "</dc:title>"
                + "<dc:creator>" + xml(item.getCreator()) + "</dc:creator>"
                + "<upnp:class>" + xml(item.getUPnPClass()) + "</upnp:class>"
                + "<res protocolInfo=\"" + xml(item.getResourceProtocolInfo()) + "\">" + xml(uri) + "</res>"
                + "</item></DIDL-Lite>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One simulated renderer; guarded by its own lock. */
    private static final class Renderer {
        String uri = "";
        String metaData = "";
        String state = NO_MEDIA_PRESENT;
        long positionMs;
        long durationMs = DEFAULT_DURATION_MS;
        /** elapsedRealtime at which positionMs was last brought up to date while PLAYING. */
        long sinceMs;
        int volume = 50;
        String mute = "0";

        /** Moves the position on while playing; at the end the renderer stops at 0. */
        void advance() {
            if (!PLAYING.equals(state)) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            positionMs += now - sinceMs;
            sinceMs = now;
            if (positionMs >= durationMs) {
                state = STOPPED;
                positionMs = 0;
            }
        }
    }
}
