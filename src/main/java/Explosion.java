/*
 * Shows its start tile briefly, then plays tile frames 27 to 29 in turn before removing itself.
 */
import javax.microedition.lcdui.Graphics;

public class Explosion extends Sprite {

  public boolean started;
  public int loopsLeft;
  private int frame;

  public Explosion(final GameCanvas world, final int x, final int y, final int startFrame) {
    super(world, x, y, 0, 0);
    lifetime = 8;
    started = false;
    loopsLeft = 3;
    frame = startFrame;
  }

  /**
   * Trace: startFrame shows for 8 ticks, then frames 27, 28 and 29 show for 120 ticks each, and
   * loopsLeft reaches 0 on the third expiry.
   */
  public void move() {    
    if (--lifetime != 0) return;
    if (started) {
      if (--loopsLeft != 0) {
        lifetime = 120;
        ++frame;
      } else {
        remove();
      }
      
    } else {
      started = true;
      frame = 27;
      lifetime = 120;
    }
    
  }

  public void render(Graphics g, final int cx, final int cy) {    
    Resources.drawTile(g, frame, cx, cy);
  }
}
