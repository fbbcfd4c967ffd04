// Stand-in for YunGao's ad SDK settings (com.yungao.jhsdk.SDKConfiguration): kept, not read.
package com.yungao.jhsdk;

import android.content.Context;

public final class SDKConfiguration {

    public enum InstlSwitcher {
        CANCLOSED, CANNOTCLOSED
    }

    private final InstlSwitcher instlSwitcher;

    private SDKConfiguration(Builder builder) {
        instlSwitcher = builder.instlSwitcher;
    }

    public InstlSwitcher getInstlSwitcher() {
        return instlSwitcher;
    }

    public static class Builder {
        private InstlSwitcher instlSwitcher = InstlSwitcher.CANCLOSED;

        public Builder(Context context) {
        }

        public Builder setInstlCloseble(InstlSwitcher instlSwitcher) {
            this.instlSwitcher = instlSwitcher;
            return this;
        }

        public SDKConfiguration build() {
            return new SDKConfiguration(this);
        }
    }
}
