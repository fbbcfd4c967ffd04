package com.quamevan.player.common.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one ad slot, one entry of "ad_states" in the ad_settings JSON, e.g.
 * <pre>
 * "ad_play_open": {"enable": true, "app_minver": 50, "app_maxver": 99999, "percent": 100,
 *                  "interval": 600000, "period": 5000, "extra": {"interval": "5"}}
 * </pre>
 * Keys left out keep the defaults below, so an entry that only says {"enable": true} shows the
 * ad to every version and every user.
 */
public class AdInfo implements Parcelable {
    /**
     * The slot name (an AdManager.AD_TYPE_* key). It is the key of the entry, so AdManager sets it
     * when it hands the settings out.
     */
    private String type;
    private boolean enable;
    /** Versions (version code) from app_minver to app_maxver, both included, show the ad. */
    private int app_minver = 0;
    private int app_maxver = Integer.MAX_VALUE;
    /** Share of users, 0 to 100, who get the ad. */
    private int percent = 100;
    /** Least time in milliseconds between two shows of this slot; 0 or less for no limit. */
    private long interval;
    /** How long the ad stays, in milliseconds (splash countdown, close button of a pre-roll). */
    private long period;
    /** Slot-specific settings, e.g. "interval" = items between two list ads. */
    private Map<String, String> extra;

    public AdInfo() {
    }

    protected AdInfo(Parcel in) {
        type = in.readString();
        enable = in.readByte() != 0;
        app_minver = in.readInt();
        app_maxver = in.readInt();
        percent = in.readInt();
        interval = in.readLong();
        period = in.readLong();
        int size = in.readInt();
        if (size >= 0) {
            extra = new HashMap<>();
            for (int i = 0; i < size; i++) {
                extra.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(app_minver);
        dest.writeInt(app_maxver);
        dest.writeInt(percent);
        dest.writeLong(interval);
        dest.writeLong(period);
        if (extra == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(extra.size());
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getApp_minver() {
        return app_minver;
    }

    public int getApp_maxver() {
        return app_maxver;
    }

    public int getPercent() {
        return percent;
    }

    public long getInterval() {
        return interval;
    }

    public long getPeriod() {
        return period;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
