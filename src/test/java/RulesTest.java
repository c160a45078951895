import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest
{
	/**
	 * gameOver shows the name form even for a score too low for the table; the helper fills the
	 * form in and waits for the table.
	 */
	static void enterScore(int score, String name) throws Exception
	{
		Main.instance.gameOver(score);
		Emulator.waitForScreen(Form.class);
		((TextField) ((Form) Emulator.current()).get(0)).setString(name);
		Emulator.act(Emulator.command("okCommand"));
		Emulator.waitForScreen(TopScoresScreen.class);
	}

	@Test
	public void highscoresStayOrderedTiesGoAboveAndLowScoresStayOut() throws Exception
	{
		Emulator.menu();
		// The table has two rows, filled here with known scores.
		Main.scores[0] = 50;
		Main.scores[1] = 30;
		Main.names[0] = "a";
		Main.names[1] = "b";
		// A score of 30 ties b and goes above it, so b drops off the end.
		enterScore(30, "tie");
		assertArrayEquals(new int[] {50, 30}, Main.scores);
		assertArrayEquals(new String[] {"a", "tie"}, Main.names);
		// At 20 the score is below both rows, so the names stay the same.
		enterScore(20, "low");
		assertArrayEquals(new String[] {"a", "tie"}, Main.names);
		// 60 takes the top row and the old 30 drops off.
		enterScore(60, "top");
		assertArrayEquals(new int[] {60, 50}, Main.scores);
		assertArrayEquals(new String[] {"top", "a"}, Main.names);
	}

	@Test
	public void recordsAreFoundByTagReplacedInPlaceAndDeletedOnOverwrite() throws Exception
	{
		Emulator.start();
		Main.writeRecord(new byte[] {5, 1}, false);
		// A second write under tag 5 replaces the first, so reading gives the later value 2.
		Main.writeRecord(new byte[] {5, 2}, false);
		assertEquals(2, Main.readRecord(5)[1]);
		// Overwriting with only the tag byte deletes the record, and doing so for a tag that has
		// no record still leaves nothing to read.
		Main.writeRecord(new byte[] {5}, true);
		assertNull(Main.readRecord(5));
		Main.writeRecord(new byte[] {6}, true);
		assertNull(Main.readRecord(6));
	}

	@Test
	public void unreadableSavedGameResumesAFreshGame() throws Exception
	{
		Emulator.menu();
		// A tag 1 record with only two bytes after the tag stands in for the saved game.
		Main.writeRecord(new byte[] {1, 0, 0}, false);
		new Main().commandAction(Resources.closeCommand, null);
		assertEquals("Resume", Main.mainMenu.getString(0));
		assertEquals(0, GameCanvas.levelIndex);
		assertEquals(0, GameCanvas.score);
		// The fresh game starts with 3 lives and no score.
		assertEquals(3, GameCanvas.lives);
	}

	@Test
	public void levelListShowsAtMostEleven() throws Exception
	{
		Emulator.menu();
		int unlocked = Main.levelCount;
		// 15 unlocked levels are forced; the list still stops at 11, and finally restores the real
		// count for the other tests.
		Main.levelCount = 15;
		try {
			Emulator.select("Start Game");
			assertEquals(11, ((List) Emulator.current()).size());
		}
		finally {
			Main.levelCount = unlocked;
		}
	}

	@Test
	public void everyThousandPointsGivesALifeUpToNineAndScoreStopsAt9999() throws Exception
	{
		// Pausing keeps the game thread from changing score or lives during the test.
		Emulator.pause(Emulator.startGame(0));
		GameCanvas.score = 980;
		GameCanvas.lives = 3;
		// 980 + 20 reaches 1000 and gives a life (3 to 4); adding 10 more for 1010 crosses no new
		// thousand.
		Sprite.addScore(20);
		assertEquals(1000, GameCanvas.score);
		assertEquals(4, GameCanvas.lives);
		Sprite.addScore(10);
		assertEquals(4, GameCanvas.lives);
		GameCanvas.score = 9990;
		GameCanvas.lives = 9;
		// 9990 + 20 stops at 9999, and lives stay at their cap of 9.
		Sprite.addScore(20);
		assertEquals(9999, GameCanvas.score);
		assertEquals(9, GameCanvas.lives);
	}

	@Test
	public void hitsSkipOwnShotsAndCooldownAndUseEachItemsDamage() throws Exception
	{
		GameCanvas game = Emulator.startGame(0);
		Emulator.pause(game);
		Monster monster = (Monster) GameCanvas.monsters.getHead().value;
		monster.health = 300;
		monster.cooldown = 0;
		// A shot owned by the monster itself is ignored and stays linked.
		Debris own = new Debris(monster, game, monster.x, monster.y, 0, 0);
		assertFalse(monster.takeHit(own));
		assertNotNull(own.node);
		Debris shot = new Debris(GameCanvas.hero, game, monster.x, monster.y, 0, 0);
		// The hero's debris hits for 10 (300 to 290) and is unlinked; the cooldown stays 0.
		assertTrue(monster.takeHit(shot));
		assertNull(shot.node);
		assertEquals(290, monster.health);
		assertEquals(0, monster.cooldown);
		// A radial shot hits for 100 (290 to 190); a second one straight after is refused and does
		// no damage.
		assertTrue(monster.takeHit(new RadialShot(game, monster.x, monster.y, 0, 0)));
		assertEquals(190, monster.health);
		assertFalse(monster.takeHit(new RadialShot(game, monster.x, monster.y, 0, 0)));
		assertEquals(190, monster.health);

		Mover hero = GameCanvas.hero;
		// A type 2 monster touching the hero takes 30 of its 200 starting health, leaving 170; the
		// repeat touch is refused.
		monster.type = 2;
		assertTrue(hero.hit(monster));
		assertFalse(hero.hit(monster));
		assertEquals(170, hero.health);
	}

	@Test
	public void lostHealthCostsALifeAndHeroComesBackAtStart() throws Exception
	{
		GameCanvas game = Emulator.stillGame();
		final Mover hero = GameCanvas.hero;
		hero.health = 30;
		// The mine costs 50 of the hero's 30 health, which costs a life (3 to 2).
		GameCanvas.tiles[3][1] |= 0x40;
		Emulator.resume(game, JobsTest.RIGHT);
		Emulator.waitFor("hero lost", new Emulator.Check() { public boolean ok() { return GameCanvas.lives == 2; } }, 3000);
		Emulator.pause(game);
		Emulator.resume(game);
		// The lost hero is replaced by a new Mover object, placed at the start with full health.
		Emulator.waitFor("new hero", new Emulator.Check() { public boolean ok() { return GameCanvas.hero != hero; } }, 6000);
		Thread.sleep(200);
		assertEquals(12, GameCanvas.hero.x);
		assertEquals(12, GameCanvas.hero.y);
		assertEquals(200, GameCanvas.hero.health);
	}

	@Test
	public void lastCoinOfEleventhLevelEndsGameWithCongratulations() throws Exception
	{
		GameCanvas game = Emulator.stillGame();
		// Index 10 is the eleventh level; eating its last coin moves levelIndex to 11 and shows
		// the end message, and a key leads to the name form.
		GameCanvas.levelIndex = 10;
		GameCanvas.tiles[2][1] |= 0x20;
		GameCanvas.coinCount = 1;
		Emulator.resume(game, JobsTest.RIGHT);
		Emulator.waitFor("Congratulations", new Emulator.Check() { public boolean ok() { return GameCanvas.messageActive && GameCanvas.messageKind == 2; } }, 3000);
		assertEquals(11, GameCanvas.levelIndex);
		game.keyPressed(JobsTest.FIRE);
		Emulator.waitForChange(game);
		assertTrue(Emulator.current() instanceof Form);
	}

	@Test
	public void bombRingSpreadsEightShotsAndBouncingShotsStayAlive() throws Exception
	{
		GameCanvas game = Emulator.stillGame();
		Mover hero = GameCanvas.hero;
		// Action 512 is used up as soon as it is performed.
		hero.setActionType(512);
		hero.performAction();
		assertEquals(-1, hero.actionType);
		hero.setActionType(1792);
		hero.dx = 2;
		// With action 1792 set, firing adds a Debris as the list's head.prev, the newest entry,
		// and it stays alive.
		hero.fire();
		assertTrue(((Debris) GameCanvas.items.getHead().prev.value).alive);
		hero.dx = 0;
		Emulator.resume(game);
		// The ring is seen once the items list holds at least eight entries.
		Emulator.waitFor("ring", new Emulator.Check() { public boolean ok() { return GameCanvas.items.getSize() >= 8; } }, 3000);
	}

	@Test
	public void viewStaysInsideTheMapAndInsideTheDeadZone() throws Exception
	{
		GameCanvas game = Emulator.startGame(0);
		// With the game thread gone, only the calls below move the view.
		Emulator.endGameThread();
		// At the top-left corner viewX settles at 1 and viewY at 0.
		game.scrollTo(0, 0);
		assertEquals(1, Emulator.field(GameCanvas.class, "viewX").getInt(null));
		assertEquals(0, Emulator.field(GameCanvas.class, "viewY").getInt(null));
		// A far target puts the view at the map size minus the view size on each axis.
		game.scrollTo(10000, 10000);
		int viewX = Emulator.field(GameCanvas.class, "viewX").getInt(null);
		assertEquals(GameCanvas.mapPixelWidth - Emulator.field(GameCanvas.class, "viewWidth").getInt(null), viewX);
		assertEquals(GameCanvas.mapPixelHeight - Emulator.field(GameCanvas.class, "viewHeight").getInt(null), Emulator.field(GameCanvas.class, "viewY").getInt(null));
		game.scrollTo(viewX + 80, 200);
		assertEquals(viewX, Emulator.field(GameCanvas.class, "viewX").getInt(null));
	}

	@Test
	public void nodeListUnlinksAnyNodeAndReturnsItToThePool()
	{
		// Nodes come from a shared pool, so after all three are removed the free count must be
		// back where it started.
		int free = NodeList.freeCount;
		NodeList list = new NodeList();
		ListNode a = list.add("a");
		ListNode b = list.add("b");
		ListNode c = list.add("c");
		list.remove(b);
		assertEquals("ac", join(list));
		list.remove(a);
		// Removing the head makes the next node the head.
		assertSame(c, list.getHead());
		assertEquals("c", join(list));
		list.remove(c);
		assertNull(list.getHead());
		assertEquals(0, list.getSize());
		assertEquals(free, NodeList.freeCount);
	}

	/**
	 * Concatenates the values in list order, so "ac" shows the order and what remains after each
	 * removal.
	 */
	static String join(NodeList list)
	{
		String s = "";
		for (Enumeration e = list.elements(); e.hasMoreElements();)
			s += e.nextElement();
		return s;
	}
}
