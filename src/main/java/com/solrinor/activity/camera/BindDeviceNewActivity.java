/*
 * Runs the smart pairing screen. It reads the type, time zone and Wi-Fi name and password from its
 * extras and draws a code with QrBindActivity.getCharAndNumr(6). It then starts a
 * MySmartLinkUDPSend that broadcasts the Wi-Fi name, password and code until the screen is
 * destroyed. The next button hands the type, signed-in user id, time zone and code to
 * BindSucceedActivity without finishing this screen, and onDestroy stops the broadcast.
 */
package com.solrinor.activity.camera;

import android.os.Bundle;
import android.view.View;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.smartLink.MySmartLinkUDPSend;

//智能配对：通过UDP发送wifi信息给摄像头
public class BindDeviceNewActivity extends BaseActivity {
    private String type;
    private String timeZone;
    private String netName;
    private String netPassWord;
    private String smartCode;
    private MySmartLinkUDPSend mySmartLink;

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getString("type");
        timeZone = extras.getString("timeZone");
        netName = extras.getString("name");
        netPassWord = extras.getString("pass");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_device_new;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.smart_bind);
        smartCode = QrBindActivity.getCharAndNumr(6);
        // The same form as the QR screen sends: ssid, char 1, password, char 1, code and "1".
        char b = 1;
        // b is the control character with value 1, not the digit, while the trailing 1 is appended
        // as text. With name home, password pw and code abc123, the payload is home, char 1, pw,
        // char 1, then abc1231.
        mySmartLink = new MySmartLinkUDPSend(netName + b + netPassWord + b + smartCode + 1);
        mySmartLink.startSmartLink();
        findViewById(R.id.next_btn).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("uid", BaseApplication.getInstance().getUserId_2());
            bundle.putString("timeZoneId", timeZone);
            bundle.putString("smartCode", smartCode);
            // This screen stays open, so the camera keeps hearing the link while it is waited for.
            readyGo(BindSucceedActivity.class, bundle);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopSmartLink only clears the running flag, so the sender thread sends no more and ends
        // after its current 200 ms sleep.
        mySmartLink.stopSmartLink();
    }
}
