/*
 * Launches LoginActivity under Robolectric and prints its class name, then one indented line per
 * visible text view found by a depth-first walk of the decor view.
 */
package com.hs.novasoft;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: launches the launcher activity under Robolectric, the host here, with the server
 * stand-in running, and prints the screen it shows. Run with -Dtest=AppStart (see README).
 */
public class AppStart extends JobTestBase {

	@Test
	public void start() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
		describe(activity.getWindow().getDecorView(), screen);
		System.out.println(screen);
	}

	/**
	 * A view that is not VISIBLE returns before its children are visited, so a hidden container
	 * drops its whole subtree. An empty text prints the hint in parentheses instead, so an empty
	 * field with hint Phone prints "EditText: (Phone)".
	 */
	private static void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			out.append("\n  ").append(v.getClass().getSimpleName()).append(": ")
					.append(tv.getText().length() > 0 ? tv.getText() : "(" + tv.getHint() + ")");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
