package cn.jpush.android.ui;

import android.app.Activity;

/**
 * The push part's own screen, declared in the manifest.
 */
public class PushActivity extends Activity {
}
