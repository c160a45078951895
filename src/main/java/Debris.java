/*
 * Short-lived two-pixel particle tied to a tower. It starts offset from the given point by twice
 * its step and lives for at most 48 moves. On hitting a wall it steps back and turns at random
 * while alive is set, and is removed once alive is cleared.
 */
import javax.microedition.lcdui.Graphics;

public class Debris extends Item
{
	public int timer;
	public Tower owner;
	public boolean alive;

	public Debris(Tower owner, GameCanvas world, int x, int y, int ddx, int ddy)
	{
		super(world, x + 5 + (ddx << 1), y + 5 + (ddy << 1), ddx, ddy);
		width = 2;
		height = 2;
		timer = 48;
		this.owner = owner;
		alive = true;
	}

	public void onMove()
	{
		// The timer drops once per move, so debris ends by its 48th step even if it never hits a
		// wall.
		if ( --timer == 0) {
			remove();
			return;
		}
		if (!isFree()) {
			if (alive) {
				// Restoring the last position before turning keeps the particle from sitting
				// inside the wall.
				x = prevX;
				y = prevY;
				randomizeDirection();
				return;
			}
			remove();
			return;
		}
	}

	public void randomizeDirection()
	{
		// Seven outcomes: reverse, swap axes either way, or in cases 3 to 6 add a second axis so a
		// straight step becomes diagonal.
		switch (GameCanvas.randomInt(7)) {
		case 0:
			dx = -dx;
			dy = -dy;
			return;
		case 1: int tmp = dy;
			dy = dx;
			dx = tmp;
			return;
		case 2: tmp = dy;
			dy = -dx;
			dx = -tmp;
			return;
		case 3:
			if (dx != 0)
				dy = dx;
			else
				dx = dy;
			return;
		case 4:
			if (dx != 0)
				dy = -dx;
			else
				dx = -dy;
			return;
		case 5:
			if (dx != 0) {
				dy = dx;
				dx = -dx;
			}
			else {
				dx = dy;
				dx = -dx;
			}
			return;
		case 6:
			if (dx != 0) {
				dy = -dx;
				dx = -dx;
			}
			else {
				dx = -dy;
				dx = -dx;
			}
			return;
		}
	}

	public void render(Graphics g, int sx, int sy)
	{
		if (alive)
			g.setColor(0x007777ff);
		else
			g.setColor(0x00eeeeee);
		g.fillRect(sx, sy, width, height);
	}

	public void move()
	{
		super.move();
	}
}
