package com.lormebex.sdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings that the game gives the SDK before it starts.
 */
public class SDKSettings {
    // picks ApiConfig's debug host when set
    public boolean isDebug = false;
    public boolean isScreenLandscape = false;
    /**
     * Login types whose buttons the login screen shows; a repeated request adds nothing.
     */
    private final Set<Integer> thirdSupports = new HashSet<>();
    /**
     * V4 unless the game sets another; a null passed to the setter is stored as is.
     */
    private PaymentVersion paymentVersion = PaymentVersion.V4;

    public void setScreenLandscape(boolean landscape) {
        isScreenLandscape = landscape;
    }

    /**
     * 请求第三方登录支持（登录类型，如 8: Google），登录界面据此显示按钮
     */
    public void requestThirdSupport(int loginType) {
        thirdSupports.add(loginType);
    }

    public boolean isThirdSupported(int loginType) {
        return thirdSupports.contains(loginType);
    }

    public void setPaymentVersion(PaymentVersion version) {
        paymentVersion = version;
    }

    public PaymentVersion getPaymentVersion() {
        return paymentVersion;
    }
}
