// Stand-in for UC's Gism SDK settings class com.gism.sdk.GismConfig and its builder (not to be had
// here). It keeps the settings it is given as "key=value" text, shown by toString.
package com.gism.sdk;

import android.app.Application;

public class GismConfig {
    private final String values;

    private GismConfig(String values) {
        this.values = values;
    }

    public static Builder newBuilder(Application application) {
        return new Builder();
    }

    @Override
    public String toString() {
        return values;
    }

    public static class Builder {
        private final StringBuilder values = new StringBuilder();

        public Builder appID(String appId) {
            values.append("appId=").append(appId);
            return this;
        }

        public Builder appName(String appName) {
            values.append(",appName=").append(appName);
            return this;
        }

        public Builder appChannel(String channel) {
            values.append(",channel=").append(channel);
            return this;
        }

        public GismConfig build() {
            return new GismConfig(values.toString());
        }
    }
}
