/*
 * Checks where the bind tip screen's links lead. The type 0 screen opens the reset flow of the
 * preparation screen and closes every open tip screen. The type 1 screen ends itself with a result
 * that depends on which link in its text was tapped, and Back ends it with no result set.
 */
package com.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.solrinor.activity.bind.ReadyCameraActivity;
import com.solrinor.activity.bind.TipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {
    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    private TipActivity openTip(int type) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        return TestHost.open(TipActivity.class, extras);
    }

    @Test
    public void missingSoundLinkOpensResetFlowAndClosesTheRest() {
        // Opened first so the test can show that following the link also finishes a tip screen
        // other than the one tapped.
        TipActivity earlier = openTip(1);
        TipActivity tip = openTip(0);
        assertEquals(tip.getString(R.string.qr_check_1), ((TextView) tip.findViewById(R.id.tip_tv)).getText().toString());
        tip.findViewById(R.id.tip2_tv).performClick();
        Intent ready = shadowOf(tip).getNextStartedActivity();
        assertEquals(ReadyCameraActivity.class.getName(), ready.getComponent().getClassName());
        // Type 1 makes the preparation screen begin at its reset step.
        assertEquals(1, ready.getIntExtra("type", 0));
        assertTrue(tip.isFinishing());
        assertTrue(earlier.isFinishing());
    }

    /**
     * Opens a fresh type 1 screen each time, since tapping a link finishes it; spans are taken in
     * text order, so index 0 is the first link.
     */
    private void tapLink(int index, int result) {
        TipActivity tip = openTip(1);
        TextView links = tip.findViewById(R.id.tip2_tv);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[index].onClick(links);
        assertEquals(result, shadowOf(tip).getResultCode());
        assertTrue(tip.isFinishing());
    }

    @Test
    public void networkFailureLinksReturnTwoAndOk() {
        // The first link returns 2 and the second RESULT_OK, which is -1, so a caller can tell
        // them apart.
        tapLink(0, 2);
        tapLink(1, Activity.RESULT_OK);
    }

    @Test
    public void backReturnsNothing() {
        TipActivity tip = openTip(1);
        tip.findViewById(R.id.imgbtn_back).performClick();
        // RESULT_CANCELED is 0, the result an activity reports when none was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tip).getResultCode());
        assertTrue(tip.isFinishing());
    }
}
