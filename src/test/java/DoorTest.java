/*
 * Plays the key-and-door puzzle through the emulator's keys and commands. It takes the key and
 * tries it on an empty spot, then on the door. It then walks UP to map 1 and back again, checking
 * the player's position, the inventory and object state at each step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DoorTest extends Emulator {

	/** UP is still held for a frame or two after the arrival, and moves the player up from its cell. */
	private static void assertArrivedAtCellTwoTwo(GameScreen game) {
		// x must match exactly, 2 * 16 = 32; y may have drifted less than half a cell, so it must
		// satisfy 24 < y <= 32.
		assertEquals(2 * 16, intField(game, "playerX"));
		int y = intField(game, "playerY");
		assertTrue("y " + y, y > 2 * 16 - 8 && y <= 2 * 16);
	}

	@Test
	public void theKeyUsedOnTheDoorOpensItAndTheDoorLeadsToMapOneAndBack() {
		GameScreen game = newGame();
		choose(game, "grab");
		choose(game, "invent");
		choose(game, "useMap");
		hold(Canvas.RIGHT, () -> intField(game, "pointerX") >= 120);
		tap(Canvas.FIRE);
		waitForMessage(game, "There's nothing here.");
		// Pointer x falls from 120 or more back to 40 or less, where FIRE is expected to use the
		// key on the door.
		hold(Canvas.LEFT, () -> intField(game, "pointerX") <= 40);
		tap(Canvas.FIRE);
		waitForMessage(game, "The key opens the door.");
		assertEquals("the player walked to the door", 3 * 16, intField(game, "playerX"));
		assertEquals(16, intField(game, "playerY"));
		// The key is spent, so the inventory is empty again.
		assertEquals(0, game.getInventory().getCount());
		hold(Canvas.UP, () -> intField(game, "mapIndex") == 1);
		assertArrivedAtCellTwoTwo(game);
		waitForMessage(game, "A small cellar full of old things.");
		hold(Canvas.UP, () -> intField(game, "mapIndex") == 0);
		assertArrivedAtCellTwoTwo(game);
		// After two map changes, object 4 still holds state 1 and the taken object 0 stays hidden.
		assertEquals(1, game.objects[4].getState());
		assertFalse(game.objects[0].isVisible());
	}
}
