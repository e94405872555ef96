/*
 * Checks the title screen: its image, its four commands in order, Help and Back to the title, and
 * Load Game with nothing saved, which opens a new game at the spawn cell with an empty inventory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class TitleTest extends Emulator {

	@Test
	public void startShowsTheTitleImageAndItsFourCommands() {
		start();
		TitleScreen title = (TitleScreen) current();
		assertNotNull(((ImageItem) title.get(0)).getImage());
		String labels = "";
		// Command labels are joined in the order the emulator lists them.
		for (Object c : display().getCurrentUI().getCommandsUI()) {
			labels += ((org.microemu.device.ui.CommandUI) c).getCommand().getLabel() + ",";
		}
		assertEquals("New Game,Load Game,Help,Exit,", labels);
	}

	@Test
	public void helpShowsTheHelpTextAndBackReturnsToTheTitle() {
		start();
		command("Help");
		HelpScreen help = screen(HelpScreen.class);
		// Only the start of the help text is checked.
		assertTrue(((StringItem) help.get(0)).getText().startsWith("TITLE OPTIONS"));
		command("Back");
		screen(TitleScreen.class);
	}

	@Test
	public void loadGameWithNoSavedGameStartsANewGame() {
		start();
		command("Load Game");
		GameScreen game = screen(GameScreen.class);
		assertEquals(0, intField(game, "mapIndex"));
		assertEquals(2 * 16, intField(game, "playerX"));
		assertEquals(2 * 16, intField(game, "playerY"));
		// With nothing saved, Load Game gives the same start as New Game: map 0, the cell at (32,
		// 32) and an empty inventory.
		assertEquals(0, game.getInventory().getCount());
		command("Back");
		screen(TitleScreen.class);
	}
}
