package com.solrinor.utils;

import android.content.Context;
import android.widget.Button;

import com.solrinor.activity.R;

public class ViewDataUtils {
    /** Makes the button clickable and blue, or not clickable and grey. */
    public static void setButtonClickableStyle(Context context, Button button, boolean clickable) {
        button.setClickable(clickable);
        button.setBackgroundColor(context.getResources().getColor(clickable ? R.color.blue : R.color.next_unticked));
    }
}
