/*
 * Checks play on map 0: walking and its animation frames, blocking by walls and objects, the
 * camera and the torch animation. It also checks look, grab, use-with-map walks and how Back steps
 * out of each mode. Positions come from GameScreen's private fields, read by reflection. Modes are
 * numbered 0 for walking, 5 for the menu, 1 for the inventory, 2 for use-with-inventory and 3 for
 * use-with-map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class MapTest extends Emulator {

	@Test
	public void walkingMovesWithWalkFramesStopsAtWallsAndObjectsAndTheCameraFollows() {
		GameScreen game = newGame();
		Sprite player = (Sprite) field(game, "player");
		// The walk ends at x 16 only once a walking frame, not frame 0, is showing.
		hold(Canvas.LEFT, () -> intField(game, "playerX") == 16 && player.getFrame() != 0);
		press(Canvas.LEFT);
		pause(200);
		// LEFT held for 200 ms more leaves x at 16, against the wall.
		assertEquals("the wall stops the player", 16, intField(game, "playerX"));
		release(Canvas.LEFT);
		// Frame 0 returns once the key is released.
		waitFor(() -> player.getFrame() == 0);
		press(Canvas.DOWN);
		pause(300);
		release(Canvas.DOWN);
		// From the spawn row, 300 ms of DOWN still leaves y at 32, because the key blocks the cell
		// below.
		assertEquals("the key stops the player", 32, intField(game, "playerY"));
		hold(Canvas.RIGHT, () -> intField(game, "playerX") == 14 * 16);
		assertTrue(intField(game, "cameraX") > 0);
		// Walking right to x 224 scrolls the camera horizontally, while cameraY stays at 0.
		assertEquals(0, intField(game, "cameraY"));
	}

	@Test
	public void lookDescribesTheNearbyObjectOrNothing() {
		GameScreen game = newGame();
		choose(game, "look");
		waitForMessage(game, "An iron key.");
		command("Back");
		hold(Canvas.RIGHT, () -> intField(game, "playerX") == 14 * 16);
		choose(game, "look");
		// At x 224 nothing is near enough to describe.
		waitForMessage(game, "I don't see anything here...");
	}

	@Test
	public void takeTakesTakeableObjectsOnly() {
		GameScreen game = newGame();
		choose(game, "grab");
		waitForMessage(game, "I take the key.");
		assertEquals(1, game.getInventory().getCount());
		assertEquals(false, game.objects[0].isVisible());
		command("Back");
		hold(Canvas.RIGHT, () -> intField(game, "playerX") == 14 * 16);
		choose(game, "grab");
		waitForMessage(game, "\u00bfWhat I'm supposed to grab?");
		command("Back");
		// At y 48 the player stands beside an object that cannot be taken.
		hold(Canvas.DOWN, () -> intField(game, "playerY") == 3 * 16);
		choose(game, "grab");
		waitForMessage(game, "It is far too heavy to carry.");
		assertEquals(1, game.getInventory().getCount());
	}

	@Test
	public void useWithMapEndsTheWalkAtAnObjectInTheWayAndGivesBackTheMap() {
		GameScreen game = newGame();
		choose(game, "grab");
		choose(game, "invent");
		choose(game, "useMap");
		hold(Canvas.DOWN, () -> intField(game, "pointerY") >= 6 * 16 + 8);
		// The pointer ends at y 104 or more and x 24 or less, a target past the lamp.
		hold(Canvas.LEFT, () -> intField(game, "pointerX") <= 16 + 8);
		tap(Canvas.FIRE);
		waitFor(() -> mode(game) == 0);
		int y = intField(game, "playerY");
		assertTrue("stopped by the lamp before the oil, at y " + y, y < 6 * 16);
		// UP moves the player again, which shows that walking control has come back; the oil and
		// the lamp keep state 0.
		hold(Canvas.UP, () -> intField(game, "playerY") < y);
		assertEquals(0, game.objects[2].getState());
		assertEquals(0, game.objects[3].getState());
		assertEquals(1, game.getInventory().getCount());
	}

	@Test
	public void useWithMapEndsTheWalkAtAWallInTheWayAndGivesBackTheMap() {
		GameScreen game = newGame();
		choose(game, "grab");
		command("Back");
		hold(Canvas.LEFT, () -> intField(game, "playerX") == 16);
		// The player stands in the corner at (16, 16), next to the wall.
		hold(Canvas.UP, () -> intField(game, "playerY") == 16);
		choose(game, "invent");
		choose(game, "useMap");
		hold(Canvas.RIGHT, () -> intField(game, "pointerX") >= 40);
		tap(Canvas.FIRE);
		waitFor(() -> mode(game) == 0);
		// The walk toward the pointer ended at the wall, and RIGHT moves the player again; the
		// door keeps state 0.
		hold(Canvas.RIGHT, () -> intField(game, "playerX") > 16);
		assertEquals(0, game.objects[4].getState());
		assertEquals(1, game.getInventory().getCount());
	}

	@Test
	public void theTorchChangesFrame() {
		GameScreen game = newGame();
		Sprite torch = game.objects[5];
		int frame = torch.getFrame();
		// The torch's frame changes by itself, within waitFor's 15-second limit.
		waitFor(() -> torch.getFrame() != frame);
	}

	@Test
	public void backLeavesEachMenuAndMode() {
		GameScreen game = newGame();
		tap(Canvas.FIRE);
		assertEquals(5, mode(game));
		command("Back");
		assertEquals(0, mode(game));
		choose(game, "invent");
		// With nothing held, invent only shows this message, and the next choose starts from
		// walking mode.
		waitForMessage(game, "The inventory is empty");
		choose(game, "grab");
		choose(game, "invent");
		assertEquals(1, mode(game));
		tap(Canvas.FIRE);
		assertEquals(5, mode(game));
		command("Back");
		// Back from the menu returns to the mode it was opened from, here 1 rather than 0.
		assertEquals(1, mode(game));
		choose(game, "useInv");
		assertEquals(2, mode(game));
		command("Back");
		assertEquals(1, mode(game));
		choose(game, "useMap");
		assertEquals(3, mode(game));
		command("Back");
		assertEquals(1, mode(game));
		command("Back");
		assertEquals(0, mode(game));
	}
}
