package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, once per test class, and reaches its objects by
 * reflection: the game's classes come from the emulator's class loader, not the test's.
 */
public abstract class Phone {

	static MIDlet midlet;
	static Object canvas, race;

	@BeforeClass
	public static void startPhone() throws Exception {
		Thread phone = new Thread(() -> Headless.main(new String[] {
				"--rms", "memory", "--appclasspath", "target/classes", "cytanex.CytaNex_3510i" }));
		phone.setDaemon(true);
		phone.start();
		long end = System.currentTimeMillis() + 30000;
		while ((midlet = MIDletBridge.getCurrentMIDlet()) == null
				|| (canvas = get(midlet.getClass().getSuperclass(), "mainCanvas")) == null
				|| (Integer) get(canvas, "state") != 0 || (Boolean) get(canvas, "loading")) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the game did not load");
			Thread.sleep(50);
		}
		// The tests drive the ticks themselves: hidden, the canvas stops its loop.
		call(canvas, "hideNotify");
	}

	/** One tick of the game loop, of ms milliseconds. */
	static void tick(int ms) throws Exception {
		call(canvas, "tick", ms);
	}

	/** A field of an object, or a static one of a class, wherever it is declared. */
	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method by name and argument count, on the display thread like the game loop. */
	static Object call(Object o, String name, Object... args) throws Exception {
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		onDisplay(() -> {
			try {
				for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
					for (Method m : c.getDeclaredMethods())
						if (m.getName().equals(name) && m.getParameterCount() == args.length) {
							m.setAccessible(true);
							result[0] = m.invoke(o, args);
							return;
						}
				throw new NoSuchMethodException(name);
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw new AssertionError(name, failure[0]);
		return result[0];
	}

	static void onDisplay(Runnable r) throws InterruptedException {
		Object done = new Object();
		boolean[] ran = new boolean[1];
		synchronized (done) {
			Display.getDisplay(midlet).callSerially(() -> {
				r.run();
				synchronized (done) {
					ran[0] = true;
					done.notifyAll();
				}
			});
			while (!ran[0]) done.wait(10000);
		}
	}

	/** Presses a key, as the phone hands it to the canvas. */
	static void key(int code) throws Exception {
		call(canvas, "keyPressed", code);
	}

	@Before
	public void backToTheCover() throws Exception {
		call(canvas, "navigate", -2, 0, null);
		set(canvas, "overlay", null);
		race = get(canvas, "currentScreen");
	}

	/** From the cover: the main menu, down to its item, and chosen. */
	static void menuItem(int downs) throws Exception {
		key(49);
		for (int i = 0; i < downs; i++) key(56);
		key(53);
	}

	/** Starts the selected track and runs the start lights until the race is on. */
	static void startRace() throws Exception {
		assertEquals(2, get(race, "state"));
		key(53);
		waitForLoading();
		for (int i = 0; i < 50 && (Integer) get(race, "state") == 3; i++) tick(100);
		assertEquals(4, get(race, "state"));
	}

	/** Waits for the loader thread, until the first tick after it starts the lights. */
	static void waitForLoading() throws Exception {
		for (int i = 0; i < 500 && (Integer) get(race, "state") == 2; i++) {
			Thread.sleep(10);
			tick(0);
		}
		assertEquals(3, get(race, "state"));
	}

	/** Accelerates until the player crosses the finish line, again after each crash. */
	static void driveToTheFinish() throws Exception {
		Object player = get(race, "player");
		for (int i = 0; i < 5000 && (Integer) get(race, "state") == 4; i++) {
			if ((Integer) get(player, "accel") == 0) key(50);
			tick(150);
		}
		assertEquals(5, get(race, "state"));
	}

	static Object[] cars() throws Exception {
		return (Object[]) get(race, "cars");
	}

	/** Places a car at a track position, stopped. */
	static void place(Object car, long position) throws Exception {
		set(car, "positionFixed", position << 10);
		set(car, "position", position);
		set(car, "speed", 0L);
	}
}
