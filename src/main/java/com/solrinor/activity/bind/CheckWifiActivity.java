/*
 * Screen that asks the user to confirm their Wi-Fi works before pairing; it only sets the title
 * and its layout, and has no loading view.
 */
package com.solrinor.activity.bind;

import android.os.Bundle;
import android.view.View;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.utils.ConfigInfo;

//确认网络正常界面
public class CheckWifiActivity extends BaseActivity {

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_check_wifi;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.check_wifi));
        // The example Wi-Fi image is made visible only when either channel constant equals
        // "nextech"; otherwise the layout's own visibility is left as is.
        if ("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
            findViewById(R.id.wifi_demo_img).setVisibility(View.VISIBLE);
        }
    }


}
