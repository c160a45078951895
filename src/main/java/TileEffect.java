/*
 * Places timed tile markers: each sets flag bits on a board tile, clears bit 0x40 and registers in
 * the shared effects list, and age undoes this after 100 calls.
 */
import java.util.Enumeration;

public class TileEffect {
  
  public int tileX, tileY;
  public int lifetime;
  public GameCanvas board;
  public int flagMask;
  /**
   * Kept so that release can unlink this effect from the effects list without searching.
   */
  public ListNode node;
  
  public TileEffect(final GameCanvas board, final int tileX, final int tileY, final int flagMask) {
    this.tileX = tileX;
    this.tileY = tileY;
    this.board = board;
    node = GameCanvas.effects.add(this);
    this.flagMask = flagMask;
    board.tiles[this.tileX][this.tileY] |= flagMask;
    board.tiles[this.tileX][this.tileY] &= ~0x40;
    board.redrawTile(this.tileX, this.tileY);
    lifetime = 100;
  }
  
  public void release() {    
    board.tiles[tileX][tileY] &= ~flagMask;
    GameCanvas.effects.remove(node);
    board.redrawTile(tileX, tileY);
  }
  
  /**
   * Scans effects in order and returns the first one at the given tile, or null.
   */
  public static TileEffect find(final GameCanvas world, final int tileX, final int tileY) {
    TileEffect effect;
    Enumeration elements = GameCanvas.effects.elements();
    while (elements.hasMoreElements())
      if ((effect = (TileEffect)elements.nextElement()).tileX == tileX && effect.tileY == tileY) return effect;
   return null;
  }
  
  public void age() {    
    if (--lifetime == 0) release();
  }

}
