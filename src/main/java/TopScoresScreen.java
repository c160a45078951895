/*
 * Shows a score table over a tiled backdrop with a centred background image, one name cell and one
 * score cell per row; releasing any key closes it through the listener.
 */
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TopScoresScreen extends BaseCanvas {

  private int[] scores;
  private String[] names;
  private final static Font font = Font.getFont(Font.FACE_MONOSPACE, 
      Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Font height plus 4; rows are drawn 2 pixels shorter than this, which leaves a gap between
   * them.
   */
  private final static int rowHeight = font.getHeight() + 2 + 2;
  private Image background;

  public TopScoresScreen(
      final CommandListener listener, final String[] nameList, final int[] scoreList) {

    super(listener);
    scores = scoreList;
    names = nameList;
    // If loading fails, the exception is ignored and background stays unset.
    try {
      background = Image.createImage("/top_scores.png");
      repaint();
      serviceRepaints();
    } catch (final Exception e) {

    }
  }

  /**
   * Draws a bevelled cell: corner pixels first, then the top, left, right and bottom edges, then
   * the fill and the text.
   */
  private void drawRow(final Graphics g, final int x, final int y, final int w, final int h, final String name) {
    g.setColor(0x02390D);
    g.fillRect(x, y, 1, 1);
    g.setColor(0x43701B);
    g.fillRect(x + w, y, 1, 1);
    g.setColor(0x619732);
    g.fillRect(x, y + h, 1, 1);

    g.setColor(0x22390D);
    g.drawLine(x + 1, y, x + w - 1, y);
    g.setColor(0x365B16);
    g.drawLine(x, y + 1, x, y - 1 + h);
    g.setColor(0x78A650);
    g.drawLine(x + w, y + 1, x + w, y + h - 1);
    g.setColor(0x9DBE80);
    g.drawLine(x + 1, y + h, x + w, y + h);

    g.setColor(0x558F22);
    g.fillRect(x + 1, y + 1, w - 1, h - 1);

    g.setColor(0xBEE49C);
    g.drawString(name, x + 2, y + 3, Graphics.TOP | Graphics.LEFT);
  }

  public final static int maxRows() {
    // Integer division: a font 12 pixels high gives rowHeight 16 and 2 rows.
    return (35 / rowHeight);
  }

  public void drawScreen(Graphics g) {

    final int w = getWidth();
    final int h = getHeight();
    g.setClip(0, 0, w, h);
    final int x = (w - background.getWidth()) >> 1;
    final int y = (h - background.getHeight()) >> 1;

    // One extra column and row cover the edges; a width of 128 draws 11 columns, reaching pixel
    // 132.
    for (int i = 0; i < (w / 12) + 1; ++i)
      for (int j = 0; j < (h / 12) + 1; ++j)
        Resources.drawTile(g, 68, i * 12, j * 12);

    int backgroundWidth = background.getWidth();

    final int backgroundHeight = background.getHeight();

    g.setClip(0, 0, w, h);
    g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);

    g.setColor(0x000000);

    g.setFont(font);
    int nx = x + 5;
    int ny = 20;
    // The score cell fits four digits plus 2 pixels, and the name cell takes the rest of the
    // background width.
    int sw = font.stringWidth("0000") + 2;
    int nameWidth = backgroundWidth - 5 - 7 - sw - 6;

    if (scores != null) {
      // Rows stop when the next one would pass 10 pixels above the background's bottom or the
      // scores run out; names is read with the same index.
      for (int i = 0; ny + rowHeight < backgroundHeight - 10 && i < scores.length; ny += rowHeight, ++i) {
        drawRow(g, nx, y + ny, nameWidth, rowHeight - 2, names[i]);
        drawRow(g, nx + nameWidth + 2, y + ny, sw, rowHeight - 2, String.valueOf(scores[i]));
      }

    } else {
      g.setColor(0xBEE49C);
      g.drawString("Not avaible", getWidth() >> 1, getHeight() >> 1,
          Graphics.TOP | Graphics.HCENTER);
    }

  }

  public void keyReleased(final int keyCode) {
    listener.commandAction(Resources.closeCommand, this);
  }
}
