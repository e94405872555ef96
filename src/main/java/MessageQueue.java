/*
 * Holds up to five prioritised text messages and hands them one at a time to a display loop. add
 * measures text with the Font and splits text wider than maxWidth into several entries. Polling
 * nextMessage after an add or a removal starts the head's timer. Later calls return the head and
 * drop it once its time has passed, shifting the rest forward.
 */
import javax.microedition.lcdui.Font;

public final class MessageQueue {
    private boolean headPending = false;
    private long headStartTime = 0, currentTime = 0;
    private int headDisplayMillis = 1000;
    private String[] messages = new String[5];

    private int count = 0;

    private String currentMessage = "";
    private Font font;
    private int maxWidth = 0;
    private int[] priorities = new int[5];
    public int priorityHighest = 5;
    public int priorityHigh = 4;
    public int priorityNormal = 3;
    public int priorityLow = 2;
    public int priorityLowest = 1;

    private String errorMessage = "Both objects cannot be used together.";

    public MessageQueue(final int maxWidth, final Font font) {
        this.font = font;
        this.maxWidth = maxWidth;
    }

    public final void clear() {
        messages = new String[5];
        priorities = new int[5];
        count = 0;
    }

    // Splits a message wider than the display into lines broken at the last space.
    private final void addWrapped(final String message, final int priority) {
        final int length = message.length();

        int i = 0;

        String line = "";

        while (i < length) {

            // Fills the line until its width reaches maxWidth - 4 or the message ends.
            while (this.font.stringWidth(line) < this.maxWidth - 4 & i < length) {
                line += message.charAt(i++);
            }

            int lastSpace = line.lastIndexOf(' ');
            // A line with no space after its first character is broken at the width instead.
            if (i < length & lastSpace > 0) {

                // Backs i up to the space itself: for a 9-character line "hello wor" with the
                // space at 5, i drops by 4, so the next line starts with that space.
                i -= (line.length() - lastSpace);
                line = line.substring(0, lastSpace);
            }

            this.add(line, priority);
            line = "";
        }
    }

    public final void add(final String s, final int priority) {

        // An empty string is replaced by errorMessage at priorityNormal.
        if ("".equals(s)) {
            this.add(this.errorMessage, this.priorityNormal);
            return;
        }
        final int width = this.font.stringWidth(s);

        if (width > this.maxWidth) {
            this.addWrapped(s, priority);

            return;
        }
        final int p = getPriority(0);

        // A priority above the head's discards every queued message, so the new one shows next.
        if (priority > p) {
            this.clear();
        }

        // When all five slots are full, the message is not stored.
        if (this.count < this.messages.length) {

            this.messages[this.count] = s;

            this.priorities[this.count] = priority;
            ++this.count;
        }
        this.headPending = true;
    }

    private final int getPriority(final int i) {
        return this.priorities[i];
    }

    // Returns the message to show; the head stays for a time scaled by its length and priority.
    public final String nextMessage() {
        if (this.headPending) {
            this.headStartTime = System.currentTimeMillis();

            if (this.messages[0] != null) {

                // Display time grows with length and priority: a 20-character message at priority
                // 3 lasts 1000 + 20*5*3 = 1300 ms.
                this.headDisplayMillis = 1000 + this.messages[0].length() * 5 * this.priorities[0];
            }

            this.headPending = false;
        } else {
            this.currentTime = System.currentTimeMillis();

            if (this.currentTime - this.headStartTime >= this.headDisplayMillis & this.messages[0] != null) {
                int i;

                for (i = 0; i < this.count; ++i) {
                    // The last slot has no successor, so it is emptied instead of copied.
                    if (i == this.messages.length - 1) {
                        this.messages[i] = null;
                        this.priorities[i] = 0;
                        continue;
                    }
                    this.messages[i] = this.messages[i + 1];
                    this.priorities[i] = this.priorities[i + 1];
                }

                --this.count;

                // The next call starts timing the new head.
                this.headPending = true;
            }
            if (this.messages[0] != null) {

                this.currentMessage = this.messages[0];
            } else {

                this.currentMessage = "";
            }
        }

        return this.currentMessage;
    }
}
