/*
 * Abstract sprite with health, a hit cooldown, and reload and action timers that move counts down
 * each tick. fire spawns Debris according to fireType, performAction runs the one-shot actionType,
 * and onMove costs health on danger-flagged tiles; the tower is removed when health drops to zero
 * or below.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Tower extends Sprite {
  
  public int health;
  public int cooldown;
  public int ticks;
  public int reloadDelay;
  public int reloadCounter;
  public int fireType;
  public int actionDelay;
  public int actionCounter;
  public int actionType;

  public Tower(final GameCanvas world, final int x, final int y,
      final int dx, final int dy)   {
    super(world, x, y, dx, dy);
    // Starts with single shots, no action and 200 health.
    setFireType(1536);
    setActionType(-1);
    health = 200;
  }

  public void move() { 
    super.move();

    if (cooldown > 0) cooldown--; 
    ticks++;
    if (reloadCounter > 0) reloadCounter--;
    if (actionCounter > 0) actionCounter--;
  }

  public void remove() {
    super.remove();
  }

  public boolean takeHit(final Item dmg) {    
    // Hits are ignored during cooldown; Debris is consumed without starting a cooldown, while any
    // other item starts a 4-tick cooldown.
    if (cooldown > 0) return false;
    if (dmg instanceof Debris) {
      if (((Debris)dmg).owner == this) return false;
      dmg.remove();
    } else {
      this.cooldown = 4;
    }
    changeHealth(-dmg.damageAgainst(this));
    return true;
  }



  
  public void onMove() {
    updateCell();    
    if (!isInside(cellX, cellY)) return;
    // a dangerous tile is cleared when stepped on and costs health
    if ((world.tiles[cellX][cellY] & 0x40) > 0) {
      world.tiles[cellX][cellY] &= ~0x40;
      world.redrawTile(cellX, cellY);
      new Spark(world, cellX * 12, cellY * 12, 
          64);
      changeHealth(-50);
    }
    
  }

  public void changeHealth(int d) {
    health += d;    
    // Health is capped at 500, and removal runs once it reaches 0 or below.
    if (health <= 0) remove();    
    if (health >= 500) health = 500;
  }

  public synchronized void fire() {
    // Nothing fires while dx + dy is zero or while reloading.
    if (dx + dy == 0 || reloadCounter != 0) return;
    reloadCounter = reloadDelay;
    switch(fireType) {
      case 1536:
        // Shots travel at twice the tower's velocity; alive is set only under action 1792.
        new Debris(this, world, x, y, dx << 1, dy << 1).alive 
        = (actionType == 1792); 
        break;
      case 1280:
        new Debris(this, world, x, y, dx << 1, dy << 1).alive 
        = (actionType == 1792);

        // Side shots start one step back and two to either side: for dx = 1, dy = 0 they begin at
        // (x - 1, y + 2) and (x - 1, y - 2).
        new Debris(this, world, x + (dy << 1) - dx, 
            y + (dx << 1) - dy, 
            dx << 1, dy << 1).alive = (actionType == 1792);        

        new Debris(this, world, x - (dy << 1) - dx, 
            y - (dx << 1) - dy, 
            dx << 1, dy << 1).alive = (actionType == 1792);
        break;
      case 1024:
        // The remainder keeps the sign of nextInt, so each offset is between -2 and 2.
        new Debris(this, world, 
            x + (random.nextInt() % 3), 
            y + (random.nextInt() % 3), 
            dx << 1, dy << 1).alive = (actionType == 1792);        
        break;
    }
    
  }

  public void render(Graphics g, final int cx, final int cy) { }

  // 1024 fires rapidly, 1280 fires three shots, 1536 fires a single shot
  public void setFireType(final int ft) {
    fireType = ft;
    switch (fireType) {
      case 1024:
        reloadDelay = 6;
        break;
      case 1280:
        reloadDelay = 12;
        break;
      case 1536:
        reloadDelay = 24;
        break;
    }
    // Resetting the counter lets the new fire type shoot at once.
    reloadCounter = 0;
    world.infoDirty = true;    
  }

  public void setActionType(final int at) {
    actionType = at;
    switch (actionType) {
      // Any other value, including -1, gets the same 24-tick delay.
      default:
      case 512:
        actionDelay = 24;
        break;
      case 768:
        actionDelay = 24;
        break;
      case 1792:
        actionDelay = 24;
        break;
    }
    actionCounter = 0;
    world.infoDirty = true;
  }

  public void performAction() {
    if (actionCounter != 0) return;
    actionCounter = actionDelay;
    switch (actionType) {
    case 512:
      new Spark(world, x, y, 512);
      // Actions are one-shot; resetting to -1 stops them from repeating.
      setActionType(-1);
      break;
    case 768:
      // marks the free cell behind the tower as dangerous
      updateCell();
      // Steps one cell opposite the facing direction.
      if (dx > 0) cellX--;
      else if (dx < 0) cellX++;
      if (dy > 0) cellY--;
      else if (dy < 0) cellY++;
      if (!isInside(cellX, cellY)) break;
      // Only cells whose low five bits are zero are marked; a coin there is removed and taken off
      // the count.
      if ((world.tiles[cellX][cellY] & 0x1f) != 0) break;
      if ((world.tiles[cellX][cellY] & 0x20) > 0) {
        world.coinCount--;
        world.levelDirty = true;
        world.tiles[cellX][cellY] &= ~0x20;
      }
      world.tiles[cellX][cellY] |= 0x40;
      world.redrawTile(cellX, cellY);
      setActionType(-1);
      break;
    }


  }



}
