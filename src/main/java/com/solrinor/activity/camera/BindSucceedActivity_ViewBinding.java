/*
 * Binds the four view fields of BindSucceedActivity by id, checks each view's type, and clears the
 * fields again in unbind.
 */
package com.solrinor.activity.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class BindSucceedActivity_ViewBinding implements Unbinder {
  private BindSucceedActivity target;

  public BindSucceedActivity_ViewBinding(BindSucceedActivity target) {
    // With no source view given, it searches the activity's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BindSucceedActivity_ViewBinding(BindSucceedActivity target, View source) {
    this.target = target;

    target.countDownTxt = Utils.findRequiredViewAsType(source, R.id.countdownTxt, "field 'countDownTxt'", TextView.class);
    target.deviceImg = Utils.findRequiredViewAsType(source, R.id.deviceImg, "field 'deviceImg'", ImageView.class);
    target.deviceImg2 = Utils.findRequiredViewAsType(source, R.id.deviceImg2, "field 'deviceImg2'", ImageView.class);
    target.check_tv = Utils.findRequiredViewAsType(source, R.id.check_tv, "field 'check_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    BindSucceedActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countDownTxt = null;
    target.deviceImg = null;
    target.deviceImg2 = null;
    target.check_tv = null;
  }
}
