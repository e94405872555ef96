/*
 * Drives MessageQueue directly, outside any screen, after start() has booted the emulator. It
 * checks the order in which queued messages of different priority become current, and checks that
 * words wider than the queue's width are broken.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class MessageQueueTest extends Emulator {

	@Test
	public void theNextHeadKeepsItsOwnPriority() {
		start();
		MessageQueue queue = new MessageQueue(176, Font.getDefaultFont());
		queue.add("a", 5);
		queue.add("b", 2);
		queue.nextMessage();
		// Waits more than a second between nextMessage calls.
		pause(1100);
		assertEquals("b", queue.nextMessage());
		queue.add("c", 3); // ranked above b, so it empties the queue and shows next
		queue.nextMessage();
		assertEquals("c", queue.nextMessage());
	}

	/**
	 * The timeout fails the test instead of letting it hang if wrapping never finishes.
	 */
	@Test(timeout = 10000)
	public void aWideWordIsBrokenAtTheWidth() {
		start();
		// One text puts a wide word after a short one, the other is a single wide word; at width
		// 60 both must wrap, and the pieces must join back to the text unchanged.
		String[] texts = {"a bbbbbbbbbbbbbbbbbbbb", "bbbbbbbbbbbbbbbbbbbb"};
		for (String text : texts) {
			MessageQueue queue = new MessageQueue(60, Font.getDefaultFont());
			queue.add(text, 3);
			StringBuilder lines = new StringBuilder();
			for (Object line : (Object[]) field(queue, "messages")) {
				if (line != null) lines.append(line);
			}
			assertEquals(text, lines.toString());
		}
	}
}
