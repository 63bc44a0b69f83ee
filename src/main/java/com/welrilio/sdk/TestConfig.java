/*
 * Three mutable public static slots shared process-wide, null until assigned.
 */
package com.welrilio.sdk;

import org.json.JSONObject;

public class TestConfig {
    public static JSONObject sFcmObj;
    public static String sUpdateJson;
    public static String sUnderageJson;
}
