import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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
	/**
	 * Shared by all tests in one JVM, so start() launches the emulator only once.
	 */
	static GAEM midlet;

	static GAEM start() {
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "GAEM"});
			waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GAEM);
			midlet = (GAEM) MIDletBridge.getCurrentMIDlet();
			// Returns only once the title shows, so the first command finds its soft keys.
			screen(TitleScreen.class);
		}
		return midlet;
	}

	/** Waits until the display shows a screen of this class, and returns it. */
	static <T> T screen(Class<T> type) {
		waitFor(() -> type.isInstance(current()));
		return type.cast(current());
	}

	/** Starts a new game from the title, leaving any game that runs. */
	static GameScreen newGame() {
		// Back leaves the menu or inventory mode one level at a time, at most three times, until
		// mode 0 is reached. One more Back then leaves the game for the title.
		if (start().gameScreen != null && current() == midlet.gameScreen) {
			for (int i = 0; i < 3 && mode(midlet.gameScreen) != 0; i++) command("Back");
			command("Back");
		}
		screen(TitleScreen.class);
		command("New Game");
		return screen(GameScreen.class);
	}

	static int mode(GameScreen game) {
		return intField(game, "mode");
	}

	/** Opens the menu with FIRE unless it is open, moves to the named icon and picks it with FIRE. */
	static void choose(GameScreen game, String name) {
		// Mode 5 is the open menu, and FIRE opens it from any other mode.
		if (mode(game) != 5) tap(Canvas.FIRE);
		waitFor(() -> mode(game) == 5);
		// The ring is reached in at most three steps right; if the name is still not highlighted,
		// the assertion fails.
		for (int i = 0; i < 3 && !menuItem(game).equals(name); i++) tap(Canvas.RIGHT);
		Assert.assertEquals(name, menuItem(game));
		tap(Canvas.FIRE);
	}

	/** From the spawn cell of a new game: takes the key, uses it on the door and walks through it. */
	static void openTheDoorAndGoToMapOne(GameScreen game) {
		choose(game, "grab");
		choose(game, "invent");
		choose(game, "useMap");
		// The pointer is not moved, so this relies on where useMap places it.
		tap(Canvas.FIRE);
		waitForMessage(game, "The key opens the door.");
		hold(Canvas.UP, () -> intField(game, "mapIndex") == 1);
	}

	/** From the spawn cell with the key gone: walks down to the oil and the lamp and takes both. */
	static void takeTheOilAndTheLamp(GameScreen game) {
		// From the spawn at y 32 down to y 80, where the oil and the lamp are within reach.
		hold(Canvas.DOWN, () -> intField(game, "playerY") == 5 * 16);
		choose(game, "grab");
		choose(game, "grab");
		// Back returns to walking, so that arrow keys move the player again.
		command("Back");
	}

	/** From the spawn cell of a new game: takes the key, the oil and the lamp. */
	static void takeTheKeyTheOilAndTheLamp(GameScreen game) {
		choose(game, "grab");
		command("Back");
		takeTheOilAndTheLamp(game);
	}

	/** Beside the oil and the lamp, with the key held: uses the key on the door with the pointer. */
	static void useTheKeyOnTheDoor(GameScreen game) {
		choose(game, "invent");
		choose(game, "useMap");
		// From y 80, the pointer has to climb to y 32 or less to reach the door.
		hold(Canvas.UP, () -> intField(game, "pointerY") <= 32);
		tap(Canvas.FIRE);
		waitForMessage(game, "The key opens the door.");
	}

	/** With the oil in slot 0 and the lamp in slot 1: uses the oil with the lamp. */
	static void lightTheLampWithTheOil(GameScreen game) {
		// The queue holds only five lines, so an expected message queued behind others could be
		// dropped.
		quiet(game);
		choose(game, "invent");
		choose(game, "useInv");
		// Moves from the oil in slot 0 to the lamp in slot 1 as the second pick.
		tap(Canvas.RIGHT);
		tap(Canvas.FIRE);
		waitForMessage(game, "I fill the lamp and light it.");
	}

	static String menuItem(GameScreen game) {
		return ((SpriteRing) field(game, "activeMenu")).current().getName();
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
				// Dispatches to the current displayable as a soft key press would; a missing label
				// fails the test.
				display().commandAction(c, current());
				return;
			}
		}
		Assert.fail("no command " + label + " on " + current());
	}

	static void press(int gameAction) {
		// Maps the game action to this device's key code, and fails with a cast error if the
		// current screen is not a Canvas.
		display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
	}

	static void release(int gameAction) {
		display().keyReleased(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Presses and releases a key, leaving the game loop a few frames to take it. */
	static void tap(int gameAction) {
		press(gameAction);
		// Held 150 ms so the game loop sees the press for at least one frame.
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
			// Lets the loop take the release before the next step reads positions.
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
		waitFor(() -> "timed out", condition);
	}

	static void waitFor(Supplier<String> failure, BooleanSupplier condition) {
		// Waits up to 15 s, polling every 2 ms while the game runs on its own thread.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) Assert.fail(failure.get());
			pause(2);
		}
	}

	static Object field(Object o, String name) {
		try {
			// Only fields declared in the object's own class are found, not those of its
			// superclasses.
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

	/** The text the message bar shows, a line break, and what is queued, wrapped lines joined again. */
	static String messages(GameScreen game) {
		// With an empty queue the text ends in the line break, for example "Hi\n"; quiet() depends
		// on this.
		StringBuilder text = new StringBuilder((String) field(game, "message")).append('\n');
		Object[] queue = (Object[]) field(field(game, "messageBox"), "messages");
		for (int i = 0; queue != null && i < queue.length; i++) {
			// Wrapped lines are joined with no separator, so a message split across lines still
			// matches whole.
			if (queue[i] != null) text.append(queue[i]);
		}
		return text.toString();
	}

	/** Waits until the message queue is empty: it holds five lines and drops what comes beyond. */
	static void quiet(GameScreen game) {
		waitFor(() -> messages(game).endsWith("\n"));
	}

	static void waitForMessage(GameScreen game, String expected) {
		waitFor(() -> "no message '" + expected + "', shown: " + messages(game), () -> messages(game).contains(expected));
	}
}
