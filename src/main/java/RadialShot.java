/*
 * Eight-way burst. spawnRing vibrates once and creates shots in the four straight and four
 * diagonal directions. Each shot uses tile 26, lasts 12 moves, then removes itself, and deals 100
 * damage to any tower.
 */
import javax.microedition.lcdui.Graphics;

public class RadialShot extends Item
{
	public RadialShot(GameCanvas world, int x, int y, int dx, int dy)
	{
		super(world, x, y, dx, dy);
		lifetime = 12;
	}

	public static void spawnRing(GameCanvas world, int x, int y)
	{
		BaseCanvas.vibrate(200);
		new RadialShot(world, x, y, 4, 0);
		// Diagonals use 3 on each axis, a speed near 4.2, close to the straight speed of 4.
		new RadialShot(world, x, y, 3, -3);
		new RadialShot(world, x, y, 0, -4);
		new RadialShot(world, x, y, -3, -3);
		new RadialShot(world, x, y, -4, 0);
		new RadialShot(world, x, y, -3, 3);
		new RadialShot(world, x, y, 0, 4);
		new RadialShot(world, x, y, 3, 3);
	}

	public void onLifetimeEnd()
	{
		remove();
	}

	public void render(Graphics g, int x, int y)
	{
		Resources.drawTile(g, 26, x, y);
	}

	public int damageAgainst(Tower t)
	{
		return 100;
	}
}
