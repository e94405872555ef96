/*
 * Exercises the inventory strip: holding items, moving the highlighted slot, looking at and
 * combining items, removing used-up items and the five-item limit. Each test starts a new game
 * through the Emulator helpers. Slot positions, counts and modes are read from GameScreen's
 * private fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InventoryTest extends Emulator {

	/** Takes the key at the spawn cell, then the oil and the lamp, and opens the inventory. */
	private GameScreen holdKeyOilAndLamp() {
		GameScreen game = newGame();
		takeTheKeyTheOilAndTheLamp(game);
		assertEquals(3, game.getInventory().getCount());
		quiet(game);
		choose(game, "invent");
		// Mode 1 is the inventory strip, the mode that the invent icon leads to.
		waitFor(() -> mode(game) == 1);
		return game;
	}

	@Test
	public void theStripShowsHeldItemsAndLookActsOnTheHighlightedOne() {
		GameScreen game = holdKeyOilAndLamp();
		for (int i = 0; i < 3; i++) assertTrue(game.getInventory().getObject(i).isVisible());
		// Slots start at x 8 and lie 24 pixels apart, so three items sit at x 8, 32 and 56.
		assertEquals(8, intField(game, "invSlotX"));
		choose(game, "look");
		waitForMessage(game, "An iron key.");
		command("Back");
		tap(Canvas.RIGHT);
		assertEquals(8 + 24, intField(game, "invSlotX"));
		tap(Canvas.LEFT);
		tap(Canvas.LEFT);
		// From slot 1, one LEFT reaches slot 0 and the next wraps to the last slot, 2, at x 8 + 48
		// = 56.
		assertEquals(8 + 2 * 24, intField(game, "invSlotX"));
		choose(game, "look");
		waitForMessage(game, "An empty oil lamp.");
	}

	@Test
	public void useWithInventory() {
		GameScreen game = holdKeyOilAndLamp();
		choose(game, "useInv");
		tap(Canvas.FIRE);
		waitForMessage(game, "Do I have to use with itself?");
		tap(Canvas.RIGHT);
		tap(Canvas.FIRE);
		waitForMessage(game, "Both objects cannot be used together.");
		// A failed combination leaves the strip open in mode 1.
		assertEquals(1, mode(game));
		// The lamp, then the oil: the oil, picked second, vanishes and the lamp lights.
		tap(Canvas.RIGHT);
		choose(game, "useInv");
		tap(Canvas.LEFT);
		tap(Canvas.FIRE);
		waitForMessage(game, "I fill the lamp and light it.");
		GameObject oil = game.objects[2], lamp = game.objects[3];
		assertEquals(2, game.getInventory().getCount());
		assertSame(lamp, game.getInventory().getObject(1));
		assertEquals(1, lamp.getInventoryPos());
		// The used-up oil gets position 6 rather than a slot index and is hidden.
		assertEquals(6, oil.getInventoryPos());
		assertFalse(oil.isVisible());
		choose(game, "look");
		waitForMessage(game, "A burning lamp.");
	}

	@Test
	public void aRemovalKeepsEachLaterItemInItsSlot() {
		GameScreen game = newGame();
		takeTheKeyTheOilAndTheLamp(game);
		assertEquals(3, game.getInventory().getCount());
		useTheKeyOnTheDoor(game);
		GameObject oil = game.objects[2], lamp = game.objects[3];
		// The key's removal moved the oil and the lamp down from slots 1 and 2 to slots 0 and 1.
		assertEquals(0, oil.getInventoryPos());
		assertEquals(1, lamp.getInventoryPos());
		lightTheLampWithTheOil(game);
		assertEquals(1, game.getInventory().getCount());
		// The oil's removal moves the lamp down again, from slot 1 to slot 0.
		assertSame(lamp, game.getInventory().getObject(0));
		assertEquals(0, lamp.getInventoryPos());
		assertEquals(6, oil.getInventoryPos());
		assertFalse(oil.isVisible());
	}

	@Test
	public void aSixthItemIsRefused() {
		GameScreen game = newGame();
		openTheDoorAndGoToMapOne(game);
		// The row at y 48 on map 1 holds the four items that the loop below takes.
		hold(Canvas.DOWN, () -> intField(game, "playerY") == 3 * 16);
		for (int i = 0; i < 4; i++) choose(game, "grab");
		command("Back");
		hold(Canvas.UP, () -> intField(game, "mapIndex") == 0);
		// Back on map 0, y 80 is beside the oil and the lamp; the oil becomes the fifth item.
		hold(Canvas.DOWN, () -> intField(game, "playerY") == 5 * 16);
		choose(game, "grab");
		assertEquals(5, game.getInventory().getCount());
		// The queue holds five lines and drops anything beyond them, so it must be empty before
		// the refusal message can be seen.
		quiet(game);
		choose(game, "grab");
		waitForMessage(game, "No puedo coger m\u00e1s objetos");
		assertEquals(5, game.getInventory().getCount());
		// The refused lamp, object 3, stays on the map.
		assertTrue(game.objects[3].isVisible());
	}
}
