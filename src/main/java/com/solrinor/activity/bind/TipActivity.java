/*
 * Shows one of two help screens chosen by the "type" extra: 0 explains a missed sound and links
 * back to ReadyCameraActivity's reset flow, and any other value explains a failed connection and
 * offers two clickable choices. Each choice finishes this activity with its own result code, 2 or
 * RESULT_OK, for the caller to act on.
 */
package com.solrinor.activity.bind;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.base.BaseAppManager;

public class TipActivity extends BaseActivity {

    TextView tip_tv;
    TextView tip2_tv;

    private int type = 0;//0为收不到声音提示，1为配网失败提示

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_tip;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing key reads as 0, which selects the missed-sound screen.
        type = extras.getInt("type");
    }

    @Override
    protected void initViewsAndEvents() {
        if (type == 0) {
            setTitleString(getString(R.string.why_not_hear));
            tip_tv.setText(getString(R.string.qr_check_1));
            tip2_tv.setText(Html.fromHtml(getString(R.string.qr_check_2)));
            tip2_tv.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // Type 1 makes ReadyCameraActivity start at its reset step.
                bundle.putInt("type", 1);
                readyGo(ReadyCameraActivity.class, bundle);
                BaseAppManager.getInstance().exit();
            });
        } else {
            setTitleString(getString(R.string.connect_failed));
            tip_tv.setText(getString(R.string.connect_check_1));

            String oldStr = getString(R.string.connect_check_2);
            // The string must contain "\n\n": text before it becomes the first link, text after it
            // the second, and the two separator characters stay plain. For "AB\n\nCDE": flag1 = 2,
            // start1 = 4, end1 = 7, giving spans [0,2) and [4,7).
            int flag1 = oldStr.indexOf("\n\n");
            int start1 = flag1 + 2;
            int end1 = oldStr.length();
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(oldStr);
            ClickableSpan changeSp = new ClickableSpan() { // 不同的点击区域使用不同的 ClicableSpan
                @Override
                public void onClick(View v) {
                    // Result code 2 lets the caller tell this choice apart from the RESULT_OK
                    // choice below.
                    setResult(2);
                    finish();
                }
            };
            ClickableSpan forgetPass = new ClickableSpan() { // 不同的点击区域使用不同的 ClicableSpan
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            };
            style.setSpan(changeSp, 0, flag1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(forgetPass, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip2_tv.setText(style);
            //设置SpannableStringBuilder中字体颜色
            ForegroundColorSpan changeFcsp = new ForegroundColorSpan(getResources().getColor(R.color.blue));
            ForegroundColorSpan forgetPassFcsp = new ForegroundColorSpan(getResources().getColor(R.color.blue));
            style.setSpan(changeFcsp, 0, flag1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(forgetPassFcsp, start1, end1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置事件
            tip2_tv.setMovementMethod(LinkMovementMethod.getInstance());
            // The LinkMovementMethod set just above is what routes taps to the ClickableSpans; the
            // text is set again so the view gets the builder with the blue color spans added after
            // the first setText.
            tip2_tv.setText(style);
        }
        imgbtnBack.setOnClickListener(v -> finish());
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }
}
