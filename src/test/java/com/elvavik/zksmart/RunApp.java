package com.elvavik.zksmart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;

/**
 * Starts the app under Robolectric (not part of the test suite): the manifest's launcher activity through
 * the real Zksmart application, against the cloud stand-in, and prints what the first screen shows.
 * Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@SuppressWarnings("unchecked")
	@Test
	public void run() throws Exception {
		CloudStandIn cloud = Cloud.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.elvavik.zksmart");
			// The launcher activity's class is resolved by name from the manifest's launch intent,
			// not named in code.
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// A fixed one-second pause gives the first screen's background loading time to finish
			// before the tree is printed.
			Thread.sleep(1000);
			Wait.until(() -> true);
			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("First screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView(), "  ");
		} finally {
			cloud.stop();
		}
	}

	private static void print(View view, String indent) {
		// An invisible view hides its whole subtree, so its children are skipped along with it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getClass().getSimpleName();
		if (view instanceof TextView) {
			System.out.println(indent + name + ": " + ((TextView) view).getText());
		} else if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			System.out.println(indent + name + " " + view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
