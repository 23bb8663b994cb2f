// Stand-in for the Umeng share SDK (a share and sign-in service no registry serves): a share or
// sign-in goes to the target app as the device has it; where the app is missing the listener
// hears an error.
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
