/*
 * Callbacks for init success, sign-out, sign-in with its result, and a finished payment with its
 * result.
 */
package com.welrilio.sdk;

import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;

public interface ZDInitListener {

    void onInitSuccess();

    void onSignOutSuccess();

    void onSignInSuccess(SignInResult signInResult);

    void onPayFinish(PayResult payResult);
}
