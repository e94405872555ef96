import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs GAEM in MicroEmulator's Headless launcher (one emulator per test JVM) and plays it through the
 * emulator's own entry points: its key events and its command dispatch.
 */
abstract class Emulator {
	static GAEM midlet;

	static GAEM start() {
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "GAEM"});
			waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GAEM);
			midlet = (GAEM) MIDletBridge.getCurrentMIDlet();
			screen(TitleScreen.class);
		}
		return midlet;
	}

	/** Waits until the display shows a screen of this class, and returns it. */
	static <T> T screen(Class<T> type) {
		waitFor(() -> type.isInstance(current()));
		return type.cast(current());
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Picks the command with this label on the current screen, as a soft key does. */
	static void command(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current());
				return;
			}
		}
		Assert.fail("no command " + label + " on " + current());
	}

	static void press(int gameAction) {
		display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
	}

	static void release(int gameAction) {
		display().keyReleased(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Presses and releases a key, leaving the game loop a few frames to take it. */
	static void tap(int gameAction) {
		press(gameAction);
		pause(150);
		release(gameAction);
		pause(50);
	}

	/** Holds a key down until the condition holds. */
	static void hold(int gameAction, BooleanSupplier until) {
		press(gameAction);
		try {
			waitFor(until);
		} finally {
			release(gameAction);
			pause(100);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			pause(5);
		}
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int intField(Object o, String name) {
		return ((Integer) field(o, name)).intValue();
	}

	/** The text the message bar shows or has queued, wrapped lines joined again. */
	static String messages(GameScreen game) {
		StringBuilder text = new StringBuilder((String) field(game, "message")).append('\n');
		for (Object m : (Object[]) field(field(game, "messageBox"), "messages")) {
			if (m != null) text.append(m);
		}
		return text.toString();
	}

	static void waitForMessage(GameScreen game, String expected) {
		long end = System.currentTimeMillis() + 15000;
		while (!messages(game).contains(expected)) {
			Assert.assertTrue("no message '" + expected + "', shown: " + messages(game), System.currentTimeMillis() < end);
			pause(2);
		}
	}
}
