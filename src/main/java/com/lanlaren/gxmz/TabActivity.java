/*
 * Hosts one child activity at a time inside a view container, using the LocalActivityManager of
 * ActivityGroup. Subclasses call setContainer after setting their layout and before any call to
 * showActivity.
 */
package com.lanlaren.gxmz;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class TabActivity extends ActivityGroup {

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // This must happen before a subclass sets its content view, so subclasses call
        // super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void setContainer(int containerId) {
        // Fails if the id is not found in the current layout, so it must run after setContentView.
        container = (ViewGroup) findViewById(containerId);
    }

    protected void showActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // An empty container means nothing is hosted yet. Otherwise the old view and all child
        // activities are removed, so switching destroys the previous tab's activity instead of
        // keeping it.
        if (container.getChildAt(0) != null) {
            container.removeAllViews();
            getLocalActivityManager().removeAllActivities();
        }
        // The class name serves as the child's id, and the child's decor view is what gets shown
        // in the container.
        Window window = getLocalActivityManager().startActivity(activity.getName(), intent);
        View view = window.getDecorView();
        container.addView(view);
    }
}
