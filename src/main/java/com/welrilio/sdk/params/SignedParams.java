/*
 * Sorted map of request parameters that signs itself: the constructor seeds fixed fields,
 * subclasses add their own, and a sign method hashes the sorted query string plus a secret and
 * stores the result under sign.
 */
package com.welrilio.sdk.params;

import android.text.TextUtils;

import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.utils.EncryptUtil;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 *  描述：数据签名参数集合
 *
 */
public class SignedParams extends TreeMap<String,String>{
    protected SignedParams(){
        // Orders keys by String.compareTo, so iteration and the signed text follow plain
        // lexicographic key order; a null key would throw here.
        super(new Comparator<String>(){
            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }

            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1,o2);
            }
        });

        put("version","1.40");
        put("app_id",BaseConfig.sAppId);
        put("partner_mark","zd_sdk_android");
        put("sign_type","MD5");
    }

    private String buildQueryString(){
        Set<String> keys = keySet();
        Iterator<String> iterator = keys.iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()){
            String key = iterator.next();
            String value = get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append("&"+key+"="+value);
            }
        }
        // Null or empty values were skipped above; substring(1) drops the leading '&', and the
        // constructor's fixed non-empty entries keep the builder from being empty while they stay
        // in the map.
        return builder.toString().substring(1,builder.length());
    }

    @SuppressWarnings("unchecked")
    public <T extends SignedParams> T signWithClientSecret(){
        // Blanking sign first keeps any earlier signature out of the hashed text; e.g. for a
        // phone-code map the pairs are joined as app_id, code, mobile, partner_mark, sign_type,
        // uuid, version before the secret is appended.
        put("sign","");
        String sign = EncryptUtil.md5(buildQueryString()+ "&app_client_secret="+ BaseConfig.sAppClientSecret);
        put("sign",sign);
        return (T) this;
    }

    public SignedParams signWithServerSecret(String serverSecret){
        put("sign","");
        String sign = EncryptUtil.md5(buildQueryString()+ "&app_server_secret="+ serverSecret);
        put("sign",sign);
        return this;
    }
}
