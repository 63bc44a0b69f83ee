// Stand-in for UC's Gism SDK event builder com.gism.sdk.GismEventBuilder (not to be had here).
// build() gives the event as "name,key=value,..." text, which GismSDK.onEvent takes.
package com.gism.sdk;

public class GismEventBuilder {
    private final StringBuilder values;

    private GismEventBuilder(String name) {
        values = new StringBuilder(name);
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        values.append(",success=").append(success);
        return this;
    }

    public GismEventBuilder registerType(String type) {
        values.append(",type=").append(type);
        return this;
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        values.append(",success=").append(success);
        return this;
    }

    public GismEventBuilder payAmount(float amount) {
        values.append(",amount=").append(amount);
        return this;
    }

    public String build() {
        return values.toString();
    }
}
