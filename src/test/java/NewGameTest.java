import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
}
