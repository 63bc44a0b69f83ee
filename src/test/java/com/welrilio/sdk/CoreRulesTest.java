/*
 * Pins down three core rules: how request parameters are signed with the client or the server
 * secret, where ValidateUtil draws the line for real names, ID numbers, usernames, passwords and
 * phone numbers, and how the welrilio.server system property redirects HTTP requests. Signing is
 * checked against an MD5 computed here from the expected base string. Any change in key order, in
 * the default fields or in how empty values are handled therefore shows up as a hash mismatch.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.SignedParams;
import com.welrilio.sdk.params.TokenParams;
import com.welrilio.sdk.utils.ValidateUtil;
import com.welrilio.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * %032x zero-pads the hex to 32 characters, so digests whose first bytes are zero still match
     * the SDK's lowercase hex.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signCoversSortedNonEmptyValues() throws Exception {
        // Signing reads these static config values, so they are set before the params are created
        // and signed.
        BaseConfig.sAppId = "app1";
        BaseConfig.sAppClientSecret = "cs";
        TokenParams params = TokenParams.create("tok");
        // An empty value is left out of the signed string: zeta never appears in the base below.
        params.put("zeta", "");
        params.put("alpha", "a b");
        // Keys in ascending order, including the defaults TokenParams adds (access_token, app_id,
        // partner_mark, sign_type, version); the space in "a b" stays as is, not URL-encoded.
        String base = "access_token=tok&alpha=a b&app_id=app1&partner_mark=zd_sdk_android&sign_type=MD5&version=1.40";
        TokenParams signed = params.signWithClientSecret();
        assertEquals(md5(base + "&app_client_secret=cs"), signed.get("sign"));
        // Signing a second time gives the same hash, so the first signing did not change the
        // params it was built from.
        assertEquals(md5(base + "&app_client_secret=cs"), params.signWithClientSecret().get("sign"));
        // The server-secret variant hashes the same base with app_server_secret appended instead.
        SignedParams server = params.signWithServerSecret("ss");
        assertEquals(md5(base + "&app_server_secret=ss"), server.get("sign"));
    }

    @Test
    public void validateRulesAtTheirEdges() {
        // Real names must be 2 to 6 Chinese characters; a digit among them fails.
        assertTrue(ValidateUtil.isValidRealName("张三"));
        assertTrue(ValidateUtil.isValidRealName("张三李四王五"));
        assertFalse(ValidateUtil.isValidRealName("张"));
        assertFalse(ValidateUtil.isValidRealName("张三李四王五六"));
        assertFalse(ValidateUtil.isValidRealName("张3"));

        // 18 characters with a real date and a matching check character; a final X may be lower
        // case.
        assertTrue(ValidateUtil.isValidIdCard("11010519491231002X"));
        assertTrue(ValidateUtil.isValidIdCard("11010519491231002x"));
        // 29 February 2000 passes because 2000 is a leap year.
        assertTrue(ValidateUtil.isValidIdCard("110105200002290013"));
        // A changed check digit, 29 February 1999, a 2099 birth date and a 17-character number are
        // each refused.
        assertFalse(ValidateUtil.isValidIdCard("110105194912310021"));
        assertFalse(ValidateUtil.isValidIdCard("110105199902290013"));
        assertFalse(ValidateUtil.isValidIdCard("110105209901010012"));
        assertFalse(ValidateUtil.isValidIdCard("11010519491231002"));

        // 49 letters plus one digit make exactly 50 characters, the longest username allowed; 4 is
        // the shortest, and an underscore fails.
        String fifty = new String(new char[49]).replace('\0', 'a') + "1";
        assertTrue(ValidateUtil.isValidUsername("ab12"));
        assertTrue(ValidateUtil.isValidUsername(fifty));
        assertFalse(ValidateUtil.isValidUsername("ab1"));
        assertFalse(ValidateUtil.isValidUsername(fifty + "2"));
        assertFalse(ValidateUtil.isValidUsername("ab_12"));

        // Passwords need at least 8 characters with both letters and digits, and no spaces.
        assertTrue(ValidateUtil.isValidPassword("abcd1234"));
        assertFalse(ValidateUtil.isValidPassword("abc1234"));
        assertFalse(ValidateUtil.isValidPassword("abcdefgh"));
        assertFalse(ValidateUtil.isValidPassword("12345678"));
        assertFalse(ValidateUtil.isValidPassword("abcd 1234"));

        // Phone numbers need exactly 11 digits; a second digit of 2 is refused.
        assertTrue(ValidateUtil.isValidPhone("13800138000"));
        assertFalse(ValidateUtil.isValidPhone("12800138000"));
        assertFalse(ValidateUtil.isValidPhone("1380013800"));
        assertFalse(ValidateUtil.isValidPhone("138001380000"));
    }

    @Test
    public void serverSettingReplacesSchemeAndHost() throws Exception {
        StubServer server = SdkTestSupport.server();
        BaseConfig.sAppId = SdkTestSupport.APP_ID;
        BaseConfig.sAppClientSecret = SdkTestSupport.CLIENT_SECRET;
        String path = "/user/api/sdk_config";
        try {
            // With the welrilio.server setting in place, a request for another host goes to the
            // test server at the same path.
            String viaSetting = HttpUtil.httpPost("t", "https://gameapi.sdk.example" + path,
                    TokenParams.create("x").signWithClientSecret());
            assertTrue(new JSONObject(viaSetting).getBoolean("success"));

            // Without the setting, the URL is used exactly as given.
            System.clearProperty("welrilio.server");
            String direct = HttpUtil.httpPost("t", server.baseUrl() + path,
                    TokenParams.create("x").signWithClientSecret());
            assertTrue(new JSONObject(direct).getBoolean("success"));

            // A setting that points at a closed port overrides even the test server's own URL, and
            // the failed request returns null instead of throwing.
            System.setProperty("welrilio.server", "http://127.0.0.1:1");
            assertNull(HttpUtil.httpPost("t", server.baseUrl() + path, TokenParams.create("x").signWithClientSecret()));
        } finally {
            // Calling server() again puts the setting back, even if an assert failed, so later
            // tests still reach the test server.
            SdkTestSupport.server();
        }
    }
}
