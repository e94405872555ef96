/*
 * Checks that Exit on the title ends the MIDlet and that the game screen is no longer shown.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Emulator {

	@Test
	public void exitEndsTheMidlet() {
		start();
		command("New Game");
		screen(GameScreen.class);
		command("Back");
		screen(TitleScreen.class);
		command("Exit");
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(midlet.gameScreen.isShown());
	}
}
