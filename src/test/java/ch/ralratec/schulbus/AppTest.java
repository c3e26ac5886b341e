package ch.ralratec.schulbus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import ch.ralratec.schulbus.service.DatabaseServiceImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: starts the stand-in web service on a free port for each test class, points
 * pref_rootAddressWebservice at it, puts the device on Wi-Fi, runs AsyncTasks inline and gives
 * each test a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubWebService server;
	protected Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubWebService(0);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void setUpApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The app keeps its database in a static field; each test gets a new database file.
		Field database = DatabaseServiceImpl.class.getDeclaredField("database");
		database.setAccessible(true);
		database.set(null, null);
		setUpDevice();
		setWebService(server.getBaseUrl());
	}

	protected void setWebService(String url) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_rootAddressWebservice", url).commit();
	}

	/** Wi-Fi connected, and AsyncTasks run on the calling thread, their results on the main looper. */
	public static void setUpDevice() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Delivers what the background work posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
