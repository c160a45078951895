/*
 * Enemy that wanders the maze. Type 0, 1 or 2 gives health 50, 100 or 200 and multiplies the step
 * by 1, 2 or 3. It turns at random when blocked, and sometimes when aligned to the 12-pixel grid.
 * On removal it leaves both lists, spawns an explosion, adds score and frees its walker slot.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A monster sits in both the entity list and the monsters list. monsterNode keeps its monsters
 * node so remove() can unlink it.
 */
public class Monster extends Tower
{
	public ListNode monsterNode;
	public int baseTile;
	public int type;
	public int index;

	public Monster(GameCanvas world, int x, int y, int dx, int dy, int baseTile, int type, int index)
	{
		super(world, x, y, dx, dy);
		this.monsterNode = world.monsters.add(this);
		this.baseTile = baseTile;
		this.type = type;
		this.index = index;
		// The slot is set here and cleared in remove, marking it in use while this monster lives.
		world.walkerActive[index] = 1;
		switch (type) {
		case 0:
			health = 50;
			return;
		case 1:
			health = 100;
			this.dx <<= 1;
			this.dy <<= 1;
			return;
		case 2:
			health = 200;
			this.dx *= 3;
			this.dy *= 3;
			return;
		default:
			return;
		}
	}

	public void render(Graphics g, int sx, int sy)
	{
		// Alternates tiles baseTile and baseTile+1 every two ticks. baseTile+2 is the explosion
		// tile.
		int frame = ticks / 2 % 2;
		Resources.drawTile(g, baseTile + frame, sx, sy);
	}

	public void onMove()
	{
		// The tower's step logic runs first, then the wall check undoes a blocked move.
		super.onMove();
		if (!isFree()) {
			x = prevX;
			y = prevY;
			randomizeDirection();
			return;
		}
	}

	public void randomizeDirection()
	{
		// Chooses between reversing and swapping axes in either sense.
		switch (Math.abs(random.nextInt()) % 3) {
		case 0: dx = -dx;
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
		default:
			return;
		}
	}

	public void move()
	{
		super.move();
		// A turn needs both a roughly one-in-four random draw and exact alignment to the 12-pixel
		// tile grid.
		if ( (random.nextInt() % 4 == 0) && (x % 12 == 0) && (y % 12 == 0))
			randomizeDirection();
	}

	public void remove()
	{
		super.remove();
		world.monsters.remove(monsterNode);
		// The explosion uses the third tile of this monster's set.
		new Explosion(world, x, y, baseTile + 2);
		switch (type) {
		case 0:
			addScore(10);
			break;
		case 1:
			addScore(20);
			break;
		case 2:
			addScore(50);
			break;
		}
		world.walkerActive[index] = 0;
	}

	public int getScore()
	{
		// Returns 10, 20 or 30 for types 0, 1 and 2.
		return 10 * (type + 1);
	}
}
