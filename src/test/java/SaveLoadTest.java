/*
 * Checks saving and loading. Back to the title saves the game, and Load Game then resumes it,
 * either in the same run or after Exit and a fresh start of GAEM in the same emulator. The tests
 * compare the map, position, camera, inventory slots, object states and visibility after a load.
 * The last test builds a single object with ObjectParser to check which flags it gets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class SaveLoadTest extends Emulator {

	/** Back to Title (which saves), Exit, a fresh start of GAEM in the same emulator, and Load Game. */
	private static GameScreen saveRestartAndLoad() {
		command("Back");
		screen(TitleScreen.class);
		command("Exit");
		// The new instance must differ from the old one, or the old MIDlet would be taken for the
		// new one.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GAEM && MIDletBridge.getCurrentMIDlet() != midlet);
		midlet = (GAEM) MIDletBridge.getCurrentMIDlet();
		screen(TitleScreen.class);
		command("Load Game");
		return screen(GameScreen.class);
	}

	/** Back to Title, which saves, and Load Game, which resumes the same game. */
	private static void saveAndResume(GameScreen game) {
		command("Back");
		screen(TitleScreen.class);
		pause(300); // as a player would: the stopped game loop ends its last frame before it starts again
		command("Load Game");
		assertSame(game, screen(GameScreen.class));
	}

	/** From map 1's arrival cell: takes as many of its items, and goes back to map 0. */
	private static void takeOnMapOne(GameScreen game, int items) {
		hold(Canvas.DOWN, () -> intField(game, "playerY") == 3 * 16);
		for (int i = 0; i < items; i++) choose(game, "grab");
		command("Back");
		hold(Canvas.UP, () -> intField(game, "mapIndex") == 0);
	}

	private static void assertHeld(GameScreen game, int slot, int map, int id, int state) {
		GameObject item = game.getInventory().getObject(slot);
		// Map and id are compared as one "map:id" string, so a failure shows both.
		assertEquals(map + ":" + id, item.getRoomIndex() + ":" + item.getId());
		assertEquals(slot, item.getInventoryPos());
		assertEquals(state, item.getState());
	}

	@Test
	public void aRestartAndLoadGiveBackTheMapTileObjectsAndItemsOfBothMaps() {
		GameScreen game = newGame();
		openTheDoorAndGoToMapOne(game);
		takeOnMapOne(game, 2);
		takeTheOilAndTheLamp(game);
		game = saveRestartAndLoad();
		assertEquals(0, intField(game, "mapIndex"));
		assertEquals(2 * 16, intField(game, "playerX"));
		// The save keeps the cell where the oil and the lamp were taken, (32, 80) on map 0.
		assertEquals(5 * 16, intField(game, "playerY"));
		assertEquals(4, game.getInventory().getCount());
		assertHeld(game, 0, 1, 0, 0);
		assertHeld(game, 1, 1, 1, 0);
		assertHeld(game, 2, 0, 2, 0);
		// Slots keep their order: map 1's items 0 and 1, then map 0's oil 2 and lamp 3, each with
		// state 0.
		assertHeld(game, 3, 0, 3, 0);
		// The loaded item in slot 2 is the same object as the map's object 2, not a copy.
		assertSame(game.objects[2], game.getInventory().getObject(2));
		assertFalse(game.objects[2].isVisible());
		assertFalse(game.objects[0].isVisible());
		assertEquals(1, game.objects[4].getState());
		assertEquals("the torch keeps its four frames", 4, game.objects[5].getFrameSequenceLength());
		GameScreen loaded = game;
		hold(Canvas.RIGHT, () -> intField(loaded, "playerX") >= 3 * 16);
		hold(Canvas.UP, () -> intField(loaded, "mapIndex") == 1);
		assertSame(game.getInventory().getObject(0), game.objects[0]);
		// On map 1, held item 0 is the map's object 0, taken item 1 stays hidden and the untaken
		// object 2 is visible.
		assertFalse(game.objects[1].isVisible());
		assertTrue(game.objects[2].isVisible());
	}

	@Test
	public void twoSavesInARowThenLoadGiveEachItemOnce() {
		GameScreen game = newGame();
		openTheDoorAndGoToMapOne(game);
		takeOnMapOne(game, 1);
		hold(Canvas.DOWN, () -> intField(game, "playerY") == 5 * 16);
		choose(game, "grab");
		command("Back");
		// The first save resumes the same GameScreen.
		saveAndResume(game);
		GameScreen loaded = saveRestartAndLoad();
		// After the second save and the load, each item appears only once, so there are two items
		// rather than four.
		assertEquals(2, loaded.getInventory().getCount());
		assertHeld(loaded, 0, 1, 0, 0);
		assertHeld(loaded, 1, 0, 2, 0);
	}

	@Test
	public void anItemUsedUpAfterASaveStaysGone() {
		GameScreen game = newGame();
		takeTheKeyTheOilAndTheLamp(game);
		useTheKeyOnTheDoor(game);
		hold(Canvas.UP, () -> intField(game, "mapIndex") == 1);
		// The save happens while the key is already spent and the oil and lamp are still held.
		saveAndResume(game);
		lightTheLampWithTheOil(game);
		command("Back");
		hold(Canvas.UP, () -> intField(game, "mapIndex") == 0);
		GameScreen loaded = saveRestartAndLoad();
		assertEquals(1, loaded.getInventory().getCount());
		// Only the lamp is left: map 0, id 3, in slot 0, with state 1, lit; the oil is not brought
		// back.
		assertHeld(loaded, 0, 0, 3, 1);
		assertFalse(loaded.objects[2].isVisible());
	}

	@Test
	public void loadGamePlacesTheCameraAroundTheSavedPosition() {
		GameScreen game = newGame();
		hold(Canvas.RIGHT, () -> intField(game, "playerX") == 14 * 16);
		GameScreen loaded = saveRestartAndLoad();
		assertEquals(14 * 16, intField(loaded, "playerX"));
		// The expected camera x is 16 * 16 - 176 = 80, not a position derived from x 224 alone.
		assertEquals(16 * 16 - 176, intField(loaded, "cameraX"));
	}

	@Test
	public void anItemOfAnotherMapIsBuiltWithoutTheFlagsOfTheObjectBeforeIt() {
		// Parses entry 0 of map 1 from a data file for the new game.
		GameObject item = new ObjectParser().parse("/objskip.dat", 1, 0, newGame());
		assertEquals("A key.", item.describeState());
		assertTrue(item instanceof StaticObject);
		// The item gets no event: its event id is -1 and it is built as a StaticObject.
		assertEquals(-1, item.getEventId());
	}
}
