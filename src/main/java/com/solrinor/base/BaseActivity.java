/*
 * Gives every screen the same start-up and tear-down. onCreate registers the screen with
 * BaseAppManager, passes any intent extras to getBundleExtras, sets the layout from
 * getContentViewLayoutID, binds ButterKnife, hooks the back button and optionally registers on
 * EventBus, and only then calls initViewsAndEvents. onDestroy undoes the EventBus, ButterKnife and
 * BaseAppManager steps. Subclasses route their own clicks through onClick, calling super to keep
 * the back button, and open other screens through readyGo or readyGoForResult.
 */
package com.solrinor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import de.greenrobot.event.EventBus;

/**
 * The screens' base: each layout holds the title bar (back button and title), the views are
 * bound with ButterKnife, and the open screens are kept by BaseAppManager.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Context mContext;
    protected ImageButton imgbtnBack;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        BaseAppManager.getInstance().addActivity(this);
        // getBundleExtras runs before setContentView, so subclasses can only store values there,
        // since no views exist yet.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        setContentView(getContentViewLayoutID());
        unbinder = ButterKnife.bind(this);
        // Every layout has to contain imgbtn_back; without it findViewById returns null and the
        // next line throws.
        imgbtnBack = findViewById(R.id.imgbtn_back);
        imgbtnBack.setOnClickListener(this);
        // needsBindEventBus is asked again in onDestroy, so it must give the same answer both
        // times for unregister to match register.
        if (needsBindEventBus()) {
            EventBus.getDefault().register(this);
        }
        initViewsAndEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needsBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        unbinder.unbind();
        BaseAppManager.getInstance().removeActivity(this);
    }

    protected void setTitleString(String title) {
        ((TextView) findViewById(R.id.title_tv)).setText(title);
    }

    protected void setTitleString(int title) {
        setTitleString(getString(title));
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(intentFor(clazz, bundle));
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        readyGoForResult(clazz, requestCode, null);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(intentFor(clazz, bundle), requestCode);
    }

    private Intent intentFor(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // With a null bundle the new screen gets no extras, and BaseActivity.onCreate then skips
        // its getBundleExtras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        if (v == imgbtnBack) {
            finish();
        }
    }

    /** EventBus calls this on the main thread for each EventCenter posted. */
    public void onEventMainThread(EventCenter eventCenter) {
        // Events arrive here only for screens whose needsBindEventBus returned true; subclasses
        // react by overriding hasEventComming.
        hasEventComming(eventCenter);
    }

    protected void hasEventComming(EventCenter eventCenter) {
    }

    protected boolean needsBindEventBus() {
        return false;
    }

    /** Reads the extras the screen was opened with; called only when there are some. */
    protected abstract void getBundleExtras(Bundle extras);

    protected abstract int getContentViewLayoutID();

    protected abstract View getLoadingTargetView();

    protected abstract void initViewsAndEvents();
}
