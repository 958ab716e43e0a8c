package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.Server;

import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;

/** Base of the job tests: the replacement back end runs while a class's tests run; helpers drive the app from Login. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Each test starts as a fresh install, with no session (the app's singletons outlive a test). */
	@Before
	public void freshInstall() {
		clearSession();
	}

	/** Restarts the back end with the seed changed by change. */
	public static void reseed(Consumer<JsonObject> change) throws Exception {
		JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/backend/seed.json"))).getAsJsonObject();
		change.accept(seed);
		server.stop();
		server = Server.start(seed.toString());
	}

	/** Restarts the back end with n posts of agent 2 in place of the seeded ones, post i dated May i. */
	public static void seedPosts(int n) throws Exception {
		reseed(seed -> {
			JsonArray posts = new JsonArray();
			for (int i = 1; i <= n; i++)
				posts.add(JsonParser.parseString(String.format("{id:%d,agentId:'2',content:'Post %d',date:'2024-05-%02d 10:00:00',seenBy:['2']}", i, i, i)));
			seed.add("posts", posts);
		});
	}

	/** A small picture on the device, as the gallery hands it back. */
	public static Uri picture() throws Exception {
		File f = File.createTempFile("gallery", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return Uri.fromFile(f);
	}

	/** Runs the main looper (and so the replies of background tasks) until the condition holds, for up to 15 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	/** Forgets the session, saved and live. */
	public static void clearSession() {
		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setUser(null);
		settings.setSecret(null);
		ConnectionManager.getInstance(RuntimeEnvironment.getApplication()).logout();
	}

	/** Puts the device on Wi-Fi: unlike Robolectric's default network, a real one names its type (getTypeName()). */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The launcher, as Android starts it. */
	public static Login launch() {
		return Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/** Types the credentials into Login, presses its button, and returns the intent it then starts. */
	public static Intent logIn(Login login, String user, String password) {
		submit(login, user, password);
		return nextStarted(login);
	}

	/** Types the credentials into Login and presses its button. */
	public static void submit(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.mUsername)).setText(user);
		((EditText) login.findViewById(R.id.mPassword)).setText(password);
		login.findViewById(R.id.mLoginBtn).performClick();
	}

	/** Waits for the activity to start another one and returns the intent it used. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs the seeded agent in from the app's start and opens the Dashboard it starts. */
	public static Dashboard loginToDashboard() {
		Intent next = logIn(launch(), "agent", "secret");
		assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
		return start(Dashboard.class, next);
	}

	/** Starts an activity with the intent the app built for it, the way Android would. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
