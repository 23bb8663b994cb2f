/*
 * WeChat callback activity; all of its behaviour comes from WXCallbackActivity.
 */
package com.pelbetix.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
