/*
 * Shows a short-lived effect in two phases, where a timer value of 25 marks the first: the end of
 * that phase stops vibration, spawns a radial ring for kind 512 and starts a 6-frame burst, and
 * the second end removes the sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Spark extends Sprite {

    private int timer;
    private int kind;

    public Spark(GameCanvas world, int cx, int cy, int kind) {
        super(world, cx, cy, 0, 0);
        lifetime = 20;
        timer = 25;
        this.kind = kind;
        // Kind 64 skips the first phase and starts the burst at once.
        if (kind == 64)
            onLifetimeEnd();
    }

    public void onLifetimeEnd() {
        if (timer == 25) {
            BaseCanvas.stopVibra(4);
            if (kind == 512)
                RadialShot.spawnRing(world, x, y);
            timer = -1;
            lifetime = 6;
        } else
            remove();
    }

    public void render(Graphics g, int px, int py) {
        // The burst cycles images 1 to 3, two frames each, centred on the 12-pixel cell.
        int phase = (lifetime / 2) % 3;
        if (timer == 25) {
            // During the first phase the sheet tile numbered by timer, 25, is drawn.
            Resources.drawTile(g, timer, px, py);
            return;
        }
        Image frame = Resources.images[1 + phase];
        g.drawImage(frame, px - ((frame.getWidth() - 12) >> 1), py - ((frame.getHeight() - 12) >> 1), Graphics.TOP | Graphics.LEFT);
    }
}
