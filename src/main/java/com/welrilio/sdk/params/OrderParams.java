/*
 * Copies an order's user, token, amount, role and server fields, plus the chosen pay platform,
 * channel and mode, into one parameter set.
 */
package com.welrilio.sdk.params;

import com.welrilio.sdk.domain.Order;

/**
 * 订单参数
 *
 */
public class OrderParams extends SignedParams{

    private OrderParams(){
        super();
    }

    public static OrderParams create(Order order, String platform, String channel, String mode){
        OrderParams params = new OrderParams();
        params.put("username", order.getUsername());
        params.put("access_token", order.getAccessToken());
        params.put("order_name", order.getOrderName());
        params.put("order_no", order.getOrderNo());
        params.put("order_money", order.getOrderMoney());
        params.put("notify_url", order.getNotifyUrl());
        params.put("order_extend", order.getOrderExtend());
        params.put("role_id", order.getRoleId());
        params.put("role_name", order.getRoleName());
        params.put("role_level", order.getRoleLevel());
        params.put("server_id", order.getServerId());
        params.put("server_name", order.getServerName());
        params.put("pay_platform", platform);
        params.put("pay_channel", channel);
        params.put("pay_mode", mode);
        return params;
    }

    /**
     * Signs first and then form-encodes the signed map, so any empty order field is dropped from
     * the string.
     */
    public String buildQueryString(){
        return HttpUtil.buildQuery(signWithClientSecret());
    }
}
