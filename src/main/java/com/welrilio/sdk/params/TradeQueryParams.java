/*
 * Holds one trade_no field. buildQueryString signs it and form-encodes it, so an empty trade
 * number is left out.
 */
package com.welrilio.sdk.params;

/**
 * 订单查询参数
 *
 */
public class TradeQueryParams extends SignedParams{

    private TradeQueryParams(){
        super();
    }

    public static TradeQueryParams create(String tradeNo){
        TradeQueryParams params = new TradeQueryParams();
        params.put("trade_no", tradeNo);
        return params;
    }

    public String buildQueryString(){
        return HttpUtil.buildQuery(signWithClientSecret());
    }
}
