package cn.jpush.android.api;

import android.app.ListActivity;

/**
 * Base for the app's launcher list activity when it takes part in push statistics.
 */
public class InstrumentedListActivity extends ListActivity {
}
