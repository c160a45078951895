/*
 * Moves a Tower-derived piece and undoes any step into a blocked cell. On a free cell it collects
 * a coin and applies the pickup encoded in the tile bits. Monster hits cost health, gated by a
 * cooldown, and removal spawns an explosion and calls the world's onPlayerHit. Direction from dx
 * and dy chooses the base frame for render and remove.
 */
import javax.microedition.lcdui.Graphics;

public class Mover extends Tower
{
	public boolean updateEnabled = true;
	public Mover( GameCanvas gc, int x, int y )
	{
		super( gc, x, y, 0, 0 );
	}
	public void move()
	{
		super.move();
	}

	public void remove()
	{
		if ( updateEnabled )
			super.remove();
		int o;
		// Vertical movement wins: down gives 8, up 0, right 4, otherwise 12.
		if (dy>0) o=8;
		else if (dy<0) o=0;
		else if (dx>0) o=4;
		else o=12;

		// Frame o+3 follows the walking frames, e.g. moving up gives frame 3.
		new Explosion( world, x,y, o+3 );
		world.onPlayerHit();
	}

	public void onMove()
	{
		int tile = 0;
		int type = 0;
		super.onMove();

		if ( !isFree() )
		{
			// Restoring the previous position keeps the Mover out of blocked cells.
			x=prevX;
			y=prevY;
		}
		else
		{
			updateCell();

			if ( isInside( cellX, cellY ) )
			{
				tile = GameCanvas.tiles[cellX][cellY];
				// bit 0x20 marks a coin lying on the tile
				if ( ( tile & 0x20 ) > 0 )
				{
					GameCanvas.coinCount--;
					GameCanvas.levelDirty = true;
					// Clearing the bit stops the same coin being counted twice.
					GameCanvas.tiles[cellX][cellY] &= ~0x20;
					world.redrawTile( cellX, cellY );
					addScore( 1 );
				}

				// bits 0xf00 hold the kind of pickup on the tile
				type = tile & 0xf00;
				switch ( type )
				{
				case 256:
					changeHealth( 50 );
					break;
				case 512:
				case 768:
				case 1792:
					setActionType( type );
					break;
				case 1024:
				case 1280:
				case 1536:
					setFireType( type );
					break;
				}
				if ( type>0 )
					TileEffect.find( world, cellX, cellY ).release();
			}

		}
	}

	public void render( Graphics g, int x, int y )
	{
		int o;
		if (dy>0) o=8;
		else if (dy<0) o=0;
		else if (dx>0) o=4;
		else o=12;
		// Steps 0,1,2,1 every two ticks, e.g. ticks 6 gives 3, remapped to 1.
		int s = (ticks / 2) % 4 ;
		if ( s==3 ) s=1;
		Resources.drawTile( g, o+s, x, y );
	}

	public boolean hit( Monster monster )
	{
		if ( cooldown>0 )
			return false;
		changeHealth( -monster.getScore() );
		// While cooldown is above zero, further hits return false without damage.
		cooldown = 4;
		return true;
	}

	public void changeHealth( int offset )
	{
		super.changeHealth( offset );
		GameCanvas.lifeDirty = true;
	}
}
