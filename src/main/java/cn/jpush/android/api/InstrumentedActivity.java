package cn.jpush.android.api;

import android.app.Activity;

/**
 * Base for the app's launcher activity when it takes part in push statistics.
 */
public class InstrumentedActivity extends Activity {
}
