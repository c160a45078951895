/**
 * Base for sprites that also join GameCanvas.items, the list checked against monsters and the
 * hero; remove takes it off both lists.
 */
public abstract class Item extends Sprite {

    public ListNode itemNode;

    public Item(GameCanvas world, int px, int py, int vx, int vy) {
        super(world, px, py, vx, vy);
        itemNode = GameCanvas.items.add(this);
    }

    public void remove() {
        super.remove();
        GameCanvas.items.remove(itemNode);
    }

    public int damageAgainst(Tower tower) {
        return 10;
    }
}
