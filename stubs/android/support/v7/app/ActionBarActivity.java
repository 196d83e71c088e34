// Stand-in for the support library's ActionBarActivity (not served here): an Activity, whose theme gives the action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty, unlike the library class, which adds getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
