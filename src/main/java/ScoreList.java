import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A simple class to represent a list of high score entries
 */
public final class ScoreList {
	private Vector entries;
	private int left;
	private int top;
	private int width;
	private int height;
	private Graphics graphics;
	private int firstIndex;
	private int lastIndex;
	private int pageSize; // number of items that fits on one screen

  /**
   * constructor
   * @param entries the score entries to show.
   * @param left ignored; the list is always drawn at x 14.
   * @param top ignored; the list is always drawn at y 40.
   * @param width width of list.
   * @param height height of list. Used to find how many entries fit on one page.
   * @param graphics the graphics object to use.
   */
  public ScoreList(Vector entries, int left, int top, int width, int height, Graphics graphics) {
    this.entries = entries;
    this.left = 14;
    this.top = 40;
    this.width = width;
    this.height = height;
    this.graphics = graphics;

    firstIndex = 0;

    // Page size is whole rows of the current font, e.g. height 200 with a 16 px font gives 12
    // rows.
    pageSize = height / graphics.getFont().getHeight();
    // lastIndex is exclusive; a list shorter than one page shows every entry.
    if (pageSize <= entries.size() == true) {
        lastIndex = pageSize;
    } else {
        lastIndex = entries.size();
    }
  }

  public final int getBottom() {
    return top + height;
  }

  public final void scroll(int startY, int endY) {
    // A swipe counts only past 50 pixels; upward drags (start below end) page forward.
    if (startY - endY > 50) {
        // scroll up

        // Don't go outside range
        if (lastIndex == entries.size()) {
            return;
        }

        // Paging forward starts the new page where the old one ended, and the last page may be
        // short.
        firstIndex = lastIndex;
        // Are we near the end?
        if (lastIndex + pageSize >= entries.size()) {
            lastIndex = entries.size();
        } else {
            lastIndex = lastIndex + pageSize;
        }
    } else if (startY - endY < -50) {
        // scroll down

        // Don't go outside range
        if (firstIndex == 0) {
            return;
        }

        // Paging back always moves one full page, so after a short last page firstIndex must still
        // land on a multiple of pageSize to stay at or above 0.
        lastIndex = firstIndex;
        firstIndex = firstIndex - pageSize;
    }
  }

  public final void reset() {
    firstIndex = 0;
    pageSize = height / graphics.getFont().getHeight();
    if (pageSize <= entries.size() == true) {
        lastIndex = pageSize;
    } else {
        lastIndex = entries.size();
    }
  }

  /**
   * Draws the currently visible page of the list.
   */
  public final void paint() {
    ScoreEntry entry;

    // Draw list background
    graphics.setColor(0, 0, 0);
    graphics.fillRect(left, top, width, height);

    graphics.setColor(255, 255, 255);

    int rectTop = top;
    for (int i = firstIndex; i < lastIndex; i++) {
        entry = (ScoreEntry) entries.elementAt(i);
        graphics.drawString((i + 1) + ". " +entry.getName(), left + 4, rectTop, Graphics.LEFT|Graphics.TOP);
        // Scores are right-aligned at width minus 4 from x 0, not from left.
        graphics.drawString(entry.getScore() + "" , width - 4, rectTop, Graphics.RIGHT | Graphics.TOP );
        rectTop = rectTop + graphics.getFont().getHeight();
    }
  }		
}
