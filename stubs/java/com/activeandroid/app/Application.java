// Stand-in for ActiveAndroid's Application (not the real library): an android.app.Application
// that opens the ActiveAndroid database when the app starts.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Lacks the library's onTerminate, which calls ActiveAndroid.dispose().
 */
public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
	}
}
