/*
 * Binds TipActivity's two text views by id from the decor view or a given root, throwing if either
 * is missing or of another type, and nulls them on unbind.
 */
package com.solrinor.activity.bind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class TipActivity_ViewBinding implements Unbinder {
    private TipActivity target;

    public TipActivity_ViewBinding(TipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TipActivity_ViewBinding(TipActivity target, View source) {
        this.target = target;

        target.tip_tv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tip_tv'", TextView.class);
        target.tip2_tv = Utils.findRequiredViewAsType(source, R.id.tip2_tv, "field 'tip2_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        TipActivity target = this.target;
        // Unbinding twice throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tip_tv = null;
        target.tip2_tv = null;
    }
}
