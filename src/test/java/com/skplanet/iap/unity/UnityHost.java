package com.skplanet.iap.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.hb.base.MoUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays Unity's part: gives the library a Robolectric activity, calls IapManager and MoUtil by
 * name, and lets the main looper and background tasks run. The example runs as
 *   mvn test -Dtest=UnityHost -DappId=OA00000001 -Dcalls="InitPlugin(true);CopyClipboard(hello);PasteClipboard()"
 * and the tests use it to read what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private static final AtomicInteger running = new AtomicInteger();

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				sent.write(b);
			}
		}, true));
	}

	/**
	 * Sets UnityPlayer.currentActivity to a new activity, and forgets what was sent before. Tasks
	 * still run on AsyncTask's own threads, counted so that settle() can wait for them.
	 */
	public static Activity start() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		sent.reset();
		return UnityPlayer.currentActivity;
	}

	/** What was printed since start() or the last sent(), once the main looper and background tasks are done. */
	public static String sent() {
		settle();
		String text = sent.toString();
		sent.reset();
		return text;
	}

	private static void settle() {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Test
	public void run() throws Exception {
		IapManager manager = new IapManager(start(), System.getProperty("appId"));
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.isBlank()) {
				continue;
			}
			String name = call.substring(0, call.indexOf('(')).trim();
			Method method = find(name);
			Class<?>[] types = method.getParameterTypes();
			String[] args = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')).split(",", -1);
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String arg = args[i].trim();
				values[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
			}
			System.out.println("> " + call.trim());
			Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : manager, values);
			if (method.getReturnType() != void.class) {
				System.out.println(result);
			}
			settle();
		}
	}

	private static Method find(String name) {
		for (Class<?> type : new Class<?>[] {IapManager.class, MoUtil.class}) {
			for (Method method : type.getMethods()) {
				if (method.getName().equals(name)) {
					return method;
				}
			}
		}
		throw new IllegalArgumentException("no call named " + name);
	}
}
