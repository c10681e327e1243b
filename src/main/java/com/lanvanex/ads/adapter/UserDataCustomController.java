/*
 * Gives the mediation SDK its privacy settings: phone-state access follows the consent flag passed
 * to the constructor, the age group is always adult, and getMacAddress returns a fixed string.
 */
package com.lanvanex.ads.adapter;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;

public class UserDataCustomController extends GMPrivacyConfig {
    private boolean userAgree;

    public UserDataCustomController(boolean agree) {
        userAgree = agree;
    }

    @Override
    public boolean isCanUsePhoneState() {
        if (!userAgree) {
            return false;
        }
        return true;
    }

    @Override
    public GMAdConstant.ADULT_STATE getAgeGroup() {
        return GMAdConstant.ADULT_STATE.AGE_ADULT;
    }

    @Override
    public String getMacAddress() {
        return "";
    }
}
