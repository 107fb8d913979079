/*
 * Binds six views of QrBindActivity's layout onto its package-visible fields and clears them on
 * unbind, so the tips, checkbox and button used by initViewsAndEvents are available once binding
 * has run.
 */
package com.solrinor.activity.bind;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class QrBindActivity_ViewBinding implements Unbinder {
    private QrBindActivity target;

    /**
     * Looks the views up from the activity window's decor view, the root that holds its content
     * layout.
     */
    public QrBindActivity_ViewBinding(QrBindActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public QrBindActivity_ViewBinding(QrBindActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or the view has
        // the wrong type.
        target.tip1_tv = Utils.findRequiredViewAsType(source, R.id.tip1_tv, "field 'tip1_tv'", TextView.class);
        target.tip2_tv = Utils.findRequiredViewAsType(source, R.id.tip2_tv, "field 'tip2_tv'", TextView.class);
        target.tip_cb = Utils.findRequiredViewAsType(source, R.id.tip_cb, "field 'tip_cb'", CheckBox.class);
        target.next_btn = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'next_btn'", Button.class);
        target.check_tv = Utils.findRequiredViewAsType(source, R.id.check_tv, "field 'check_tv'", TextView.class);
        target.qr_tip_img = Utils.findRequiredViewAsType(source, R.id.qr_tip_img, "field 'qr_tip_img'", ImageView.class);
    }

    @Override
    public void unbind() {
        QrBindActivity target = this.target;
        // A second unbind throws because target was nulled by the first; after unbinding, the
        // activity's six fields are null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tip1_tv = null;
        target.tip2_tv = null;
        target.tip_cb = null;
        target.next_btn = null;
        target.check_tv = null;
        target.qr_tip_img = null;
    }
}
