/*
 * Collects the Wi-Fi name and password for the camera, prefilled with the values stored under
 * wifiName and wifiPass. It opens QrBindActivity with them, the type it was opened with, and the
 * phone's current offset from GMT. An empty name stops with a toast, while an empty password is
 * passed on as is. A separate link opens CheckWifiActivity.
 */
package com.solrinor.activity.camera;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrinor.activity.R;
import com.solrinor.activity.bind.CheckWifiActivity;
import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.utils.SpUtil;

import java.util.TimeZone;

//输入wifi名称和密码界面
public class InputWifiInfoActivity extends BaseActivity {
    private String type;
    private EditText wifi_name_et;
    private EditText wifi_pass_et;
    private Button next_btn;

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getString("type");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_input_wifi_info;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.input_wifi);
        wifi_name_et = findViewById(R.id.wifi_name_et);
        wifi_pass_et = findViewById(R.id.wifi_pass_et);
        next_btn = findViewById(R.id.next_btn);
        // The Wi-Fi of the last successful bind.
        wifi_name_et.setText(SpUtil.getShareData("wifiName"));
        wifi_pass_et.setText(SpUtil.getShareData("wifiPass"));
        next_btn.setOnClickListener(this);
        findViewById(R.id.check_wifi_tv).setOnClickListener(v -> readyGo(CheckWifiActivity.class));
    }

    @Override
    public void onClick(View v) {
        // super.onClick handles the title bar's back button, so this override has to keep the
        // call.
        super.onClick(v);
        if (v == next_btn) {
            String name = wifi_name_et.getText().toString();
            // Only the name is required, since an open network has no password.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, R.string.input_wifi_name, Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("name", name);
            bundle.putString("pass", wifi_pass_et.getText().toString());
            bundle.putString("timeZone", getTimeZone());
            readyGo(QrBindActivity.class, bundle);
        }
    }

    /** The phone's time zone as "GMT+hh:mm". */
    private String getTimeZone() {
        // getOffset at the current time includes daylight saving, and dividing milliseconds by
        // 60000 gives minutes. For example, 19800000 ms becomes 330 minutes and GMT+05:30, and
        // -12600000 becomes -210 and GMT-03:30. Math.abs keeps the sign out of the two-digit
        // fields.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
