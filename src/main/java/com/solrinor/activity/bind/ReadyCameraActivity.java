/*
 * Guides the user through camera preparation screens before binding, then opens the next activity
 * with a shared bundle. When either of two channel constants equals "nextech", current_set holds
 * the step: the normal flow goes 1, 2, 3 and the reset flow 4, 3, and a press at step 3 opens
 * InputWifiInfoActivity. Each step waits for a tick on tip_cb, whose listener toggles the next
 * button's clickable style, and each advance unticks it again. Other channels leave this screen at
 * the first press.
 */
package com.solrinor.activity.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.activity.camera.InputWifiInfoActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.ViewDataUtils;

public class ReadyCameraActivity extends BaseActivity {

    Button next_btn;
    ImageView camera_power_img;
    TextView tip_b_tv;
    TextView tip_tv;
    CheckBox tip_cb;

    private int current_set = 1;
    private int type = 0;//0为正常流程，1为摄像头复位流程

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ready_camera;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // getInt yields 0 when the key is absent, so callers passing no type get the normal flow;
        // TipActivity passes 1 to get the reset flow.
        type = extras.getInt("type");
    }

    @Override
    protected void initViewsAndEvents() {
        // Set before setClickable(false) below, since setting a listener makes the button clickable.
        next_btn.setOnClickListener(this);
        if ("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
            if (type == 1) {
                // Step 4 shows the reset screen; its next press draws the voice screen and jumps
                // to step 3, skipping steps 1 and 2.
                current_set = 4;
                setTitleString(getString(R.string.reset_camera));
                tip_tv.setText(getString(R.string.heard_voice_tip));
                tip_b_tv.setText("");
                tip_cb.setText(getString(R.string.camera_around));
                camera_power_img.setImageResource(R.mipmap.reset);
            } else {
                current_set = 1;
                setTitleString(getString(R.string.camera_power_on));
                tip_b_tv.setText(getString(R.string.connect_power));
                tip_tv.setText("");
                tip_cb.setText(getString(R.string.connected_power));
                camera_power_img.setImageResource(R.mipmap.power_on_set1);
            }
            // The button starts unclickable and stays so until tip_cb is ticked.
            next_btn.setClickable(false);
            next_btn.setText(getString(R.string.next));
            tip_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unticking in onClick also lands here with false, so each new step is styled
                    // unclickable until it is ticked again.
                    if (isChecked)
                        ViewDataUtils.setButtonClickableStyle(mContext, next_btn, true);
                    else
                        ViewDataUtils.setButtonClickableStyle(mContext, next_btn, false);
                }
            });
        } else {
            // Other channels only set the title; current_set stays 1, but onClick never reads it
            // for them.
            setTitleString(R.string.ready_camera);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == next_btn) {
            Bundle bundle = new Bundle();
            // Each activity opened below receives this bundle.
            bundle.putString("type", "i2");
            if ("nextech".equals(ConfigInfo.CHANNEL_UVRM2M)) {  //不需要连接wifi和连接摄像头，直接扫码
                bundle.putString("name", "s");
                bundle.putString("pass", "p");
                bundle.putString("timeZone", "GMT+08:00");
                readyGoForResult(QrBindActivity.class, 0, bundle);
            } else if ("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
                // Steps 1, 2 and 4 redraw this screen in place; only step 3 leaves it.
                if (current_set == 1) {
                    setTitleString(getString(R.string.camera_boosting));
                    tip_b_tv.setText("");
                    tip_tv.setText(getString(R.string.camera_boosting_tip));
                    tip_cb.setText(getString(R.string.camera_around));
                    tip_cb.setChecked(false);
                    current_set = 2;
                    camera_power_img.setImageResource(R.mipmap.amera_starts_moving_set2);
                } else if (current_set == 2) {
                    setTitleString(getString(R.string.voice_sound));
                    tip_b_tv.setText("");
                    tip_tv.setText(getString(R.string.voice_sound_tip));
                    tip_cb.setText(getString(R.string.heard_voice));
                    tip_cb.setChecked(false);
                    current_set = 3;
                    camera_power_img.setImageResource(R.mipmap.voice_set3);
                } else if (current_set == 3) {
                    readyGoForResult(InputWifiInfoActivity.class, 0, bundle);
                } else if (current_set == 4) {
                    setTitleString(getString(R.string.voice_sound));
                    tip_b_tv.setText("");
                    tip_tv.setText(getString(R.string.voice_sound_tip));
                    tip_cb.setText(getString(R.string.heard_voice));
                    tip_cb.setChecked(false);
                    camera_power_img.setImageResource(R.mipmap.voice_set3);
                    // Moving to step 3 here makes the next press open InputWifiInfoActivity, the
                    // same as in the normal flow.
                    current_set = 3;
                }
            } else {
                readyGoForResult(InputWifiInfoActivity.class, 0, bundle);
            }
        }
    }

    @Override
    protected View getLoadingTargetView() {
        // Returns null, so this screen names no loading target view.
        return null;
    }
}
