package com.midevex.netphone;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's own TabActivity shadow hands out a TabHost of its own that was never set up, on
 * which clearAllTabs fails; a device gives the layout's TabHost, set up when the content is set.
 */
@Implements(TabActivity.class)
public class ShadowLayoutTabActivity extends ShadowTabActivity {
    @RealObject
    private TabActivity activity;

    @Implementation
    @Override
    protected TabHost getTabHost() {
        return activity.findViewById(android.R.id.tabhost);
    }
}
