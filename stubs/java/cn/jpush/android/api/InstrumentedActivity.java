// Stand-in for the JPush push service's InstrumentedActivity (not the real library): a plain
// Activity base class.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
