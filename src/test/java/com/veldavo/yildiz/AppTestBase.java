package com.veldavo.yildiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.StubServers;

/**
 * Base of the screen tests: the replacement servers run, and the host's part (services the code
 * asked for, managed dialogs, waiting for replies) is done here.
 */
@RunWith(AppTestBase.Runner.class)
@Config(shadows = ManagedDialogsShadow.class)
public abstract class AppTestBase {

	/**
	 * Loads the servers once per JVM, outside every Robolectric sandbox, so all tests share them;
	 * and the Apache HTTP client from its own jar, as the platform's legacy library would serve
	 * it, rather than the part of it that the Android jar holds.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("stubs.").doNotAcquirePackage("org.apache.http.")
					// Named once more as a class: sandboxes are told apart by classes, not packages.
					.doNotAcquireClass(StubServers.class.getName()).build();
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		StubServers.start();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static final List<Service> started = new ArrayList<>();

	/** Starts each service the app asked for since the last call, as Android would. */
	@SuppressWarnings("unchecked")
	public static void startRequestedServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
		}
	}

	/**
	 * The services a test started end with it, as they would with the app's process; the next test
	 * starts once the feed's parser threads have seen that (they share one static connection).
	 */
	@After
	public void destroyStartedServices() throws InterruptedException {
		for (Service service : started) service.onDestroy();
		started.clear();
		long end = System.currentTimeMillis() + 5000;
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Parser"))
				&& System.currentTimeMillis() < end)
			Thread.sleep(20);
	}
}
