/*
 * Checks what New Game sets up: map 0, the spawn cell at (32, 32), the map description and an
 * empty inventory. It also checks that a new game erases any saved game and that ResourceReader
 * decodes multi-byte characters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewGameTest extends Emulator {

	@Test
	public void newGameOpensMapZeroAtItsSpawnCellWithItsDescription() {
		start();
		command("New Game");
		GameScreen game = screen(GameScreen.class);
		assertSame(midlet.gameScreen, game);
		assertEquals(0, intField(game, "mapIndex"));
		assertEquals(2 * 16, intField(game, "playerX"));
		assertEquals(2 * 16, intField(game, "playerY"));
		waitForMessage(game, "An old hall. The door is locked.");
	}

	@Test
	public void newGameErasesTheSavedGame() {
		GameScreen first = newGame();
		choose(first, "grab");
		command("Back");
		// The first game is left changed, with the key taken and the player moved past x 48, so
		// the second game must reset both.
		hold(Canvas.RIGHT, () -> intField(first, "playerX") > 3 * 16);
		GameScreen game = newGame();
		assertTrue(game.objects[0].isVisible());
		assertEquals(0, game.getInventory().getCount());
		assertEquals(2 * 16, intField(game, "playerX"));
		// MIDP's listRecordStores returns null when the MIDlet owns no record stores.
		assertNull(RecordStore.listRecordStores());
	}

	@Test
	public void dataTextKeepsCharactersOfSeveralBytes() {
		// Checks that "ó" is read back as a single character.
		assertEquals("Un viejo sal\u00f3n.", new ResourceReader().readText("/text.dat"));
	}
}
