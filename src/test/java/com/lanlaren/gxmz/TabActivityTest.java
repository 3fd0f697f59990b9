/*
 * Checks that TabActivity shows one child activity at a time in its container. Tabs builds a
 * FrameLayout with id 1 and hands that id to setContainer; First and Second are registered with
 * Robolectric's package manager, then showActivity(First) and showActivity(Second) must each leave
 * exactly one child, with First dropped from the LocalActivityManager and Second's decor view in
 * the container. The static sandbox feature flags are swapped for fakes around the launches and
 * put back at the end.
 */
package com.lanlaren.gxmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * Builds its content in code so the test needs no layout resource; id 1 is the link between
     * setContainer and findViewById(1).
     */
    public static class Tabs extends TabActivity {
        @Override
        protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            FrameLayout container = new FrameLayout(this);
            container.setId(1);
            setContentView(container);
            setContainer(1);
        }
    }

    public static class First extends Activity {
    }

    public static class Second extends Activity {
    }

    @Test
    public void showsOneChildActivityAtATime() {
        // Registered so that launching each child class resolves to an ActivityInfo.
        for (Class<?> child : new Class<?>[] {First.class, Second.class}) {
            ActivityInfo info = new ActivityInfo();
            info.name = child.getName();
            info.packageName = "com.lanlaren.gxmz";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        }
        // The host's part: SDK 35 checks child launches for the SDK sandbox, which Robolectric can't answer.
        Object realFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // FEATURE_FLAGS is static and shared across tests in the JVM, so the real value is saved
        // first and set back at the end.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
        FrameLayout container = tabs.findViewById(1);

        tabs.showActivity(First.class);
        assertEquals(1, container.getChildCount());
        // Children are looked up by their class name.
        assertNotNull(tabs.getLocalActivityManager().getActivity(First.class.getName()));

        tabs.showActivity(Second.class);
        assertEquals(1, container.getChildCount());
        // Showing Second removes First from the manager, not only from the view.
        assertNull(tabs.getLocalActivityManager().getActivity(First.class.getName()));
        Activity second = tabs.getLocalActivityManager().getActivity(Second.class.getName());
        // The container holds the shown child's window decor view.
        assertEquals(second.getWindow().getDecorView(), container.getChildAt(0));
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", realFlags);
    }
}
