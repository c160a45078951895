import java.util.Enumeration;

public class TileEffect {
  
  public int row, col;
  public int lifetime;
  public GameCanvas board;
  public int flagMask;
  public ListNode node;
  
  public TileEffect(final GameCanvas board, final int row, final int col, final int flagMask) {
    this.row = row;
    this.col = col;
    this.board = board;
    // find casts every element of this shared list, so the list must hold only TileEffect objects.
    node = GameCanvas.creatures.add(this);
    this.flagMask = flagMask;
    board.tiles[this.row][this.col] |= flagMask;
    // Setting the effect clears the dangerous flag 0x40 on that tile.
    board.tiles[this.row][this.col] &= ~0x40;
    board.redrawTile(this.row, this.col);
    lifetime = 100;
  }
  
  public void release() {    
    board.tiles[row][col] &= ~flagMask;
    GameCanvas.creatures.remove(node);
    board.redrawTile(row, col);
  }
  
  public static TileEffect find(final GameCanvas world, final int row, final int col) {
    TileEffect tmp;
    Enumeration elements = GameCanvas.creatures.elements();
    while (elements.hasMoreElements())
      if ((tmp = (TileEffect)elements.nextElement()).row == row && tmp.col == col) return tmp;
   return null;
  }
  
  public void age() {    
    // After 100 calls the effect clears its flags and leaves the list.
    if (--lifetime == 0) release();
  }

}
