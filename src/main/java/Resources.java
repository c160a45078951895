/*
 * Holds shared images, commands and settings, and draws 12x12 tiles cut from an 8-column sheet by
 * clipping to the cell and shifting the whole image.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Resources {
  
  public final static String[] imageNames = {
    "sprites", "boom", "boom2", "boom3", "top-panel", "l-panel", "digits-b", "digits-w", "message"
  };  
  
  public static Image[] images;
  public static Image spriteSheet;
  public static Image tileImage;

  
  public static int floorTile = 0;
  public static int scrollMarginX = 24;
  public static int scrollMarginY = 24;
  
  public static int scoreRows = 0;
  
  public static Command closeCommand = new Command("Close", Command.SCREEN, 2);
  public static Command pauseCommand = new Command("Pause", Command.SCREEN, 2);  
  
  // Draws one 12x12 cell of the 8-column sprite sheet.
  public static void drawTile(final Graphics g, final int tile, final int x, final int y) {
    // The clip is saved because clipRect only narrows it, so it must be restored afterwards.
    final int clx = g.getClipX();
    final int cly = g.getClipY();
    final int clw = g.getClipWidth();
    final int clh = g.getClipHeight();
    
    g.clipRect(x, y, 12, 12);
    // Tile 10 is column 2, row 1, so the sheet is drawn at (x - 24, y - 12) and that cell lands on
    // (x, y).
    g.drawImage(Resources.spriteSheet, 
        x - ((tile % 8) * 12), 
        y - ((tile / 8) * 12), 
        Graphics.TOP | Graphics.LEFT);
    g.setClip(clx, cly, clw, clh);
  }
  
  public static void drawTileFromImage( final Graphics g, final Image i, 
                                        final int tile, final int x, final int y) {
    // Works like drawTile, but cuts the cell from the given image instead of the sprite sheet.
    final int clx = g.getClipX();
    final int cly = g.getClipY();
    final int clw = g.getClipWidth();
    final int clh = g.getClipHeight();
    
    g.clipRect(x, y, 12, 12);
    g.drawImage(i, 
        x - ((tile % 8) * 12), 
        y - ((tile / 8) * 12), 
        Graphics.TOP | Graphics.LEFT);
    g.setClip(clx, cly, clw, clh);
  }
}
