// Stand-in for KuaiShou's ad SDK settings class com.kwai.monitor.log.TurboConfig and its
// TurboConfigBuilder (not to be had here). It keeps the settings as "key=value" text (toString).
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    private final String values;

    private TurboConfig(String values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values;
    }

    public static class TurboConfigBuilder {
        private final StringBuilder values = new StringBuilder();

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            values.append("appId=").append(appId);
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            values.append(",appName=").append(appName);
            return this;
        }

        public TurboConfigBuilder setAppChannel(String channel) {
            values.append(",channel=").append(channel);
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean debug) {
            values.append(",debug=").append(debug);
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(values.toString());
        }
    }
}
