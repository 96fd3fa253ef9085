package com.jalritix.simplicity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.jalritix.simplicity.data.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as a user opens it, and prints what the main screen shows:
 * mvn test -Dtest=Launcher. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder screen = new StringBuilder("Header:");
		for (int id : new int[] {R.id.tvMenu1, R.id.tvMenu2, R.id.tvMenu3}) {
			screen.append(" [").append(((TextView) main.findViewById(id)).getText()).append(']');
		}
		screen.append("\nCategories:");
		GridView grid = (GridView) CategoriesActivity.getInstance().findViewById(R.id.gridImageList);
		for (int i = 0; i < grid.getCount(); i++) {
			screen.append("\n  ").append(((ImageData) grid.getItemAtPosition(i)).getName());
		}
		System.out.println(screen);
	}
}
