/*
 * Base of every moving object. The constructor links the sprite into the world's entity list. move
 * steps by dx and dy, wraps at the map edges, then calls the onMove hook and, when the countdown
 * reaches zero, onLifetimeEnd. Maze collision tests the 12-pixel tiles under the four corners of
 * the bounding box.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
	/**
	 * Shared by all sprites; each constructor overwrites it with its own world.
	 */
	public static GameCanvas world;
	public int y;
	public int x;
	public int width;
	public int height;
	public int cellX;
	public int cellY;
	public int dx;
	public int dy;
	public int prevX;
	public int prevY;
	public ListNode node = null;
	/**
	 * Counted down in move; only a positive start value ever triggers onLifetimeEnd.
	 */
	public int lifetime;
	public static final Random random = new Random();

	public Sprite(GameCanvas world, int x, int y, int dx, int dy)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.width = 12;
		this.height = 12;
		node = world.entities.add(this);
	}

	public void drawIfVisible(Graphics g, int viewLeft, int viewTop, int viewRight, int viewBottom, int leftMargin, int topMargin)
	{
		if ( (viewLeft < x + width) && (viewRight >= x) && (viewTop < y + height) && (viewBottom >= y))
			render(g, leftMargin + x - viewLeft, topMargin + y - viewTop);
	}

	public abstract void render(Graphics g, int sx, int sy);

	public void move()
	{
		prevX = x;
		prevY = y;
		x += dx;
		y += dy;
		// Leaving one side re-enters at the other. For example, x at -12 or less becomes
		// mapPixelWidth - 2, and x at mapPixelWidth or more becomes -10.
		if (x <= -12)
			x = world.mapPixelWidth - 2;
		else if (x >= world.mapPixelWidth)
			x = -10;
		if (y <= -12)
			y = world.mapPixelHeight - 2;
		else if (y >= world.mapPixelHeight)
			y = -10;
		onMove();
		if ( --lifetime == 0)
			onLifetimeEnd();
	}

	public void onMove() {}

	public void onLifetimeEnd() {}

	private boolean isWalkable(int tx, int ty)
	{
		int cx = tx / 12;
		int cy = ty / 12;
		// Points off the map count as walkable so wrapping sprites can cross the edge; on the map
		// a tile is open when its low five bits are zero.
		if ( (cx < 0) || (cx >= world.mapWidth) || (cy < 0) || (cy >= world.mapHeight))
			return true;
		if ( ( (world.tiles[cx][cy]) & 0x1f) == 0)
			return true;
		return false;
	}

	public boolean isFree()
	{
		// The far corners use width - 1 and height - 1 so a sprite flush against a wall is not
		// blocked.
		if ( (isWalkable(x, y)) && (isWalkable(x + width - 1, y)) && (isWalkable(x, y + height - 1)) && (isWalkable(x + width - 1, y + height - 1)))
			return true;
		return false;
	}

	public void updateCell()
	{
		// Cell of the centre pixel; for example, x = 30 with width 12 gives (30 + 6) / 12 = 3.
		cellX = (x + (width >> 1)) / 12;
		cellY = (y + (height >> 1)) / 12;
	}

	public boolean isInside(int cx, int cy)
	{
		if ( (cx < 0) || (cx >= world.mapWidth) || (cy < 0) || (cy >= world.mapHeight))
			return false;
		return true;
	}

	public void remove()
	{
		world.entities.remove(node);
		node = null;
	}

	public boolean collidesWith(Sprite s2)
	{
		// True when one of s2's left or right edges lies within this sprite horizontally and one
		// of its top or bottom edges lies within it vertically.
		if ( ( ( (x <= s2.x) && (x + width > s2.x)) || ( (x < s2.x + s2.width) && (x + width > s2.x + s2.width))) && ( ( (y <= s2.y) && (y + height > s2.y)) || ( (y < s2.y + s2.height) && (y + height > s2.y + s2.height))))
			return true;
		return false;
	}

	public static void addScore(int number)
	{
		int prev = world.score;
		world.score += number;
		int cur = world.score;
		if (world.score >= 10000)
			world.score = 9999;
		// The life bonus compares thousands before the cap. For example, 980 + 20 moves from 0 to
		// 1 and adds a life. Lives then stay at 9 or below.
		if (prev / 1000 != cur / 1000)
			world.lives++;
		if (world.lives > 9)
			world.lives--;
		world.statusDirty = true;
	}
}
