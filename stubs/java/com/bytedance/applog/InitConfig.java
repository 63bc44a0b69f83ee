// Stand-in for ByteDance AppLog's init settings class com.bytedance.applog.InitConfig (not to be
// had here). It keeps the settings it is given as "key=value" text, shown by toString.
package com.bytedance.applog;

public class InitConfig {
    private final StringBuilder values = new StringBuilder();

    public InitConfig(String appId, String channel) {
        values.append("appId=").append(appId).append(",channel=").append(channel);
    }

    public void setUriConfig(int uriConfig) {
        values.append(",uriConfig=").append(uriConfig);
    }

    public void setAppName(String appName) {
        values.append(",appName=").append(appName);
    }

    public void setEnablePlay(boolean enable) {
        values.append(",enablePlay=").append(enable);
    }

    public void setAbEnable(boolean enable) {
        values.append(",abEnable=").append(enable);
    }

    public void setAutoStart(boolean autoStart) {
        values.append(",autoStart=").append(autoStart);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
