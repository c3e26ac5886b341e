/*
 * Runs from the command line. main makes sure something answers on port 8089, runs the nested
 * Robolectric class Screen through JUnitCore, prints the trace of each failure, stops only a
 * server it started itself, and exits with 0 on success or 1 on failure. Screen.start follows the
 * chain of activities started from ActivitySchulbus and drains the main looper. It then prints the
 * visible texts through the recursive print and renders the decor view into a bitmap.
 */
package ch.ralratec.schulbus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command (see README): starts the stand-in web service on port 8089 unless it is running,
 * launches ActivitySchulbus under Robolectric as Android launches the launcher activity, follows
 * the activities it starts, lets the first sync finish, prints the texts of the screen it lands on
 * and writes a PNG of it to target/start-screen.png.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		// Set before runClasses so the Robolectric runner sees it when it starts.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StubWebService server = null;
		// A successful connect means something already listens on 8089, so no second server is
		// started and server stays null; try-with-resources closes the probe socket at once.
		try (Socket socket = new Socket("localhost", 8089)) {
			System.out.println("Web service already running on port 8089");
		} catch (IOException e) {
			// Any IOException from the probe, such as a refused connection, leads here; if the
			// stub itself then fails to start, its IOException leaves main.
			server = new StubWebService(8089);
			System.out.println("Started the stand-in web service on port 8089");
		}
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Only a server started by this run is stopped; one that was already running is left
		// alone.
		if (server != null) {
			server.stop();
		}
		// The exit code lets a calling script tell success (0) from failure (1).
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public static class Screen {

		@Test
		public void start() throws Exception {
			AppTest.setUpDevice();
			Activity activity = Robolectric.buildActivity(ActivitySchulbus.class).setup().get();
			Intent next;
			// Each intent with a component is built and set up, and the new activity becomes the
			// one whose started intents are read next, so the loop ends on the last screen of the
			// chain.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				if (next.getComponent() == null) {
					continue; // the permission request
				}
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			// Delivers what background work posted to the main looper, such as the result of the
			// first sync, before the screen is read.
			AppTest.idle();
			System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
			print(activity.getWindow().getDecorView());
			View decor = activity.getWindow().getDecorView();
			// setup() laid the decor view out at the size set by the Config qualifiers;
			// createBitmap rejects a width or height of zero.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		}

		private static void print(View view) {
			// An invisible or gone view is skipped together with its whole subtree.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			// Empty texts are left out so that only the visible words are printed.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
