/*
 * Drives the one running MIDlet through the Emulator helpers, one test per job a player can do.
 * All tests share one emulator, which Emulator.start boots once, and the static state in Main and
 * GameCanvas, so state carries from one test to the next: job07 unlocks the second level, and
 * job12 reads back the records that exiting writes. Most tests begin from Emulator.menu or
 * stillGame, which end any running game first. Game tests set tiles, positions and health directly
 * while paused, then resume with keys and poll the statics until the expected change appears.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test for each job the game offers, through the running MIDlet; the numbers keep their order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
	/**
	 * MIDP keypad codes as the tests use them: 50 is the 2 key, 52 the 4, 53 the 5, 54 the 6 and
	 * 56 the 8, with 51 for 3.
	 */
	static final int UP = 50, EXTRA = 51, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;

	/**
	 * Copies the list's strings in display order so a whole menu can be compared with
	 * assertArrayEquals.
	 */
	static String[] entries(List list)
	{
		String[] s = new String[list.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = list.getString(i);
		return s;
	}

	@Test
	public void job01LaunchShowsSplashThenMainMenu() throws Exception
	{
		// The first call boots the emulator and waits up to 20 s for the main menu; later calls
		// return at once.
		Emulator.start();
		// The record store is in memory, so nothing is saved yet and no Resume entry leads the
		// list.
		assertArrayEquals(new String[] {"Start Game", "Options", "Highscores", "Instructions", "About", "Exit"}, entries(Main.mainMenu));
		// Resources.images is indexed like imageNames, and every entry must already be loaded once
		// the menu shows.
		for (int i = 0; i < Resources.imageNames.length; i++)
			assertNotNull(Resources.imageNames[i], Resources.images[i]);
	}

	@Test
	public void job02StartGameListsUnlockedLevelsAndStartsChosenOne() throws Exception
	{
		Emulator.menu();
		Emulator.select("Start Game");
		// Only one level is unlocked at this point in the run; job07 later adds Level 2.
		assertArrayEquals(new String[] {"Level 1"}, entries((List) Emulator.current()));
		Emulator.select("Level 1");
		Emulator.waitForScreen(GameCanvas.class);
		assertEquals(0, GameCanvas.levelIndex);
		// Level 1 holds 85 coins; the later tests count coins eaten as 85 minus coinCount.
		assertEquals(85, GameCanvas.coinCount);
		// Tiles are 12 pixels, so the hero starts on tile (1,1) at pixel (12,12).
		assertEquals(12, GameCanvas.hero.x);
		assertEquals(12, GameCanvas.hero.y);
	}

	@Test
	public void job03HeroEatsCoinsAndViewFollows() throws Exception
	{
		GameCanvas game = Emulator.stillGame();
		Emulator.resume(game, DOWN);
		// Row 9 starts at 9 * 12 = 108 pixels.
		Emulator.waitFor("hero at the bottom", new Emulator.Check() { public boolean ok() { return GameCanvas.hero.y >= 9 * 12; } }, 8000);
		Emulator.pause(game);
		int eaten = 85 - GameCanvas.coinCount;
		// Walking from row 1 down to row 9 passes at least 8 coin tiles, and with nothing else
		// scoring, each coin adds one point.
		assertTrue(eaten >= 8);
		assertEquals(eaten, GameCanvas.score);
		// Bit 0x20 marks a coin; tile (1,5) lies on the hero's path and must now be empty.
		assertEquals(0, GameCanvas.tiles[1][5] & 0x20);
		// A positive viewY shows the view scrolled down after the hero.
		assertTrue(Emulator.field(GameCanvas.class, "viewY").getInt(null) > 0);
		int[] pixel = new int[1];
		((Image) Emulator.field(GameCanvas.class, "mapImage").get(null)).getRGB(pixel, 0, 1, 0, GameCanvas.bufferPixelHeight - 1, 1, 1);
		assertEquals(0x707070, pixel[0] & 0xffffff);
		// walking right, a tap of 8 and then 8 held turn the hero into the opening below column 3
		GameCanvas.hero.x = 26;
		GameCanvas.hero.y = 12;
		GameCanvas.hero.dx = 2;
		GameCanvas.hero.dy = 0;
		Emulator.resume(game, DOWN);
		game.keyReleased(DOWN);
		game.keyPressed(DOWN);
		// The wait ends either way: a hero that turned down stays at x = 36, and one that missed
		// the opening reaches 48.
		Emulator.waitFor("hero down the opening or past it", new Emulator.Check() { public boolean ok() { return GameCanvas.hero.y >= 2 * 12 || GameCanvas.hero.x >= 4 * 12; } }, 3000);
		assertEquals(3 * 12, GameCanvas.hero.x);
	}

	@Test
	public void job04ShotKillsMonsterForItsPoints() throws Exception
	{
		GameCanvas game = Emulator.stillGame();
		// The head of the monsters list is placed on tile (7,1), in the hero's row, with little
		// health so one shot kills it.
		final Monster monster = (Monster) GameCanvas.monsters.getHead().value;
		monster.x = 7 * 12;
		monster.y = 12;
		monster.type = 1;
		monster.health = 10;
		// RIGHT makes the hero face the monster before FIRE shoots along the row.
		Emulator.resume(game, RIGHT, FIRE);
		// A null node means the monster was unlinked from the monsters list.
		Emulator.waitFor("monster killed", new Emulator.Check() { public boolean ok() { return monster.node == null; } }, 3000);
		Emulator.pause(game);
		assertEquals(0, GameCanvas.walkerActive[monster.index]);
		// Two monsters remain, so level 1 started with three.
		assertEquals(2, GameCanvas.monsters.getSize());
		// Subtracting the coins eaten leaves only the kill's points: 20 for a type 1 monster.
		assertEquals(20, GameCanvas.score - (85 - GameCanvas.coinCount));
		boolean exploding = false;
		for (java.util.Enumeration e = GameCanvas.entities.elements(); e.hasMoreElements();)
			exploding |= e.nextElement() instanceof Explosion;
		assertTrue(exploding);
	}

	@Test
	public void job05PickupsOnSpawnPointsChangeHeroAndVanish() throws Exception
	{
		final GameCanvas game = Emulator.stillGame();
		// trySpawnEffect is private, so reflection calls it to place a pickup right away.
		Emulator.call(game, "trySpawnEffect");
		TileEffect spawned = (TileEffect) GameCanvas.effects.getHead().value;
		boolean onSpawnPoint = false;
		for (int i = 0; i < GameCanvas.spawnCount; i++)
			onSpawnPoint |= GameCanvas.spawnXs[i] == spawned.tileX && GameCanvas.spawnYs[i] == spawned.tileY;
		assertTrue(onSpawnPoint);
		// Bits 0xf00 of the tile record the pickup lying there.
		assertTrue((GameCanvas.tiles[spawned.tileX][spawned.tileY] & 0xf00) > 0);
		// A short lifetime makes this pickup expire during the walk.
		spawned.lifetime = 3;
		// Three pickups on tiles (3,1), (4,1) and (5,1) lie in the hero's path along row 1.
		new TileEffect(game, 3, 1, 1280);
		new TileEffect(game, 4, 1, 256);
		new TileEffect(game, 5, 1, 768);
		GameCanvas.hero.health = 100;
		Emulator.resume(game, RIGHT);
		// At 6 * 12 = 72 pixels the hero has passed all three pickups.
		Emulator.waitFor("hero past the pickups", new Emulator.Check() { public boolean ok() { return GameCanvas.hero.x >= 6 * 12; } }, 3000);
		game.keyPressed(EXTRA);
		// EXTRA uses the action the pickups gave, and an actionType of -1 shows it was spent.
		Emulator.waitFor("mine laid", new Emulator.Check() { public boolean ok() { return GameCanvas.hero.actionType == -1; } }, 2000);
		Emulator.pause(game);
		assertEquals(1280, GameCanvas.hero.fireType);
		// Starting from 100, a pickup must have added 50 health.
		assertEquals(150, GameCanvas.hero.health);
		assertNotSame(spawned, TileEffect.find(game, spawned.tileX, spawned.tileY));
		for (int x = 3; x <= 5; x++)
			assertNull(TileEffect.find(game, x, 1));
		int mines = 0;
		// Bit 0x40 marks a mine, so the sum over row 1 equals 0x40 exactly when one mine was laid
		// there.
		for (int x = 0; x < GameCanvas.mapWidth; x++)
			mines += GameCanvas.tiles[x][1] & 0x40;
		assertEquals(0x40, mines);
	}

	@Test
	public void job06NoHealthNoLivesEndsInGameOverNameAndTable() throws Exception
	{
		GameCanvas game = Emulator.stillGame();
		// A mine on tile (3,1) takes 50 of the hero's 60 health, leaving 10.
		GameCanvas.tiles[3][1] |= 0x40;
		GameCanvas.hero.health = 60;
		GameCanvas.lives = 1;
		Emulator.resume(game, RIGHT);
		Emulator.waitFor("mine stepped on", new Emulator.Check() { public boolean ok() { return GameCanvas.hero.health == 10; } }, 3000);
		// Stepping on the mine removes it from the tile.
		assertEquals(0, GameCanvas.tiles[3][1] & 0x40);
		// A second mine takes the last 10 health, and with one life left the game ends.
		GameCanvas.tiles[6][1] |= 0x40;
		// messageKind 2 is the end message; RulesTest waits for the same kind after the last
		// level.
		Emulator.waitFor("Game Over", new Emulator.Check() { public boolean ok() { return GameCanvas.messageActive && GameCanvas.messageKind == 2; } }, 3000);
		assertEquals(0, GameCanvas.lives);
		Thread.sleep(200);
		game.keyPressed(FIRE);
		// A key on the end message leads to a form whose first item is the name field.
		Emulator.waitForChange(game);
		Form form = (Form) Emulator.current();
		((TextField) form.get(0)).setString("Ann");
		Emulator.act(Emulator.command("okCommand"));
		Emulator.waitForScreen(TopScoresScreen.class);
		assertEquals("Ann", Main.names[0]);
		assertEquals(GameCanvas.score, Main.scores[0]);
	}

	@Test
	public void job07LastCoinLoadsAndUnlocksNextLevel() throws Exception
	{
		// All coins are cleared except one on (3,1). A mine on (2,1) hits the hero first, so the
		// fire type must survive both the hit and the level change.
		GameCanvas game = Emulator.stillGame();
		for (int x = 0; x < GameCanvas.mapWidth; x++)
			for (int y = 0; y < GameCanvas.mapHeight; y++)
				GameCanvas.tiles[x][y] &= ~0x20;
		GameCanvas.tiles[2][1] |= 0x40;
		GameCanvas.tiles[3][1] |= 0x20;
		GameCanvas.coinCount = 1;
		GameCanvas.hero.setFireType(1024);
		Emulator.resume(game, RIGHT);
		// Level 2 also holds 85 coins, so both conditions together mean the new level is loaded.
		Emulator.waitFor("next level", new Emulator.Check() { public boolean ok() { return GameCanvas.levelIndex == 1 && GameCanvas.coinCount == 85; } }, 5000);
		assertEquals(1024, GameCanvas.hero.fireType);
		assertEquals(2, Main.levelCount);
		// The first byte of a record is its tag, as RulesTest shows, so element 1 of record 7
		// holds the saved level count.
		assertEquals(2, Main.readRecord(7)[1]);
		Emulator.menu();
		Emulator.select("Start Game");
		assertArrayEquals(new String[] {"Level 1", "Level 2"}, entries((List) Emulator.current()));
	}

	@Test
	public void job08PauseAndMenuResume() throws Exception
	{
		GameCanvas game = Emulator.startGame(0);
		Emulator.parkMonsters();
		// The left soft key (-6) shows the PAUSE message.
		game.keyPressed(-6);
		assertTrue(GameCanvas.messageActive);
		game.keyPressed(DOWN);
		assertFalse(GameCanvas.messageActive);
		// Releasing the right soft key (-7) pauses the game and leaves for the main menu, which
		// now begins with Resume.
		game.keyReleased(-7);
		assertTrue(GameCanvas.messageActive);
		Emulator.waitForChange(game);
		assertSame(Main.mainMenu, Emulator.current());
		assertEquals("Resume", Main.mainMenu.getString(0));
		Emulator.select("Resume");
		// Resume brings back the same canvas, not a new game.
		assertSame(game, Emulator.current());
		game.keyPressed(DOWN);
		assertFalse(GameCanvas.messageActive);
		// When the host pauses the MIDlet, the PAUSE message also comes up.
		Main.instance.pauseApp();
		assertTrue(GameCanvas.messageActive);
	}

	@Test
	public void job09OptionsAppliedOnMenuAndKept() throws Exception
	{
		Emulator.menu();
		Emulator.select("Options");
		List options = (List) Emulator.current();
		assertArrayEquals(new String[] {"Vibration", "Illumination"}, entries(options));
		// The list takes several choices; vibration is turned off and illumination on.
		options.setSelectedIndex(0, false);
		options.setSelectedIndex(1, true);
		// The options take effect when the screen is left with the Menu command.
		Emulator.act(Emulator.command("menuCommand"));
		assertSame(Main.mainMenu, Emulator.current());
		assertFalse(BaseCanvas.vibrationOn);
		assertTrue(BaseCanvas.lightsOn);
		// destroyApp stores the options. A new Main reads them back and overwrites the true set
		// just before.
		Main.instance.destroyApp(false);
		BaseCanvas.vibrationOn = true;
		new Main();
		assertFalse(BaseCanvas.vibrationOn);
	}

	@Test
	public void job10HighscoresShowTableUntilAKey() throws Exception
	{
		Emulator.menu();
		Emulator.select("Highscores");
		Emulator.waitForScreen(TopScoresScreen.class);
		TopScoresScreen table = (TopScoresScreen) Emulator.current();
		// The table screen holds Main's own arrays, not copies.
		assertSame(Main.names, Emulator.field(TopScoresScreen.class, "names").get(table));
		assertSame(Main.scores, Emulator.field(TopScoresScreen.class, "scores").get(table));
		table.keyReleased(FIRE);
		Emulator.waitForChange(table);
		assertSame(Main.mainMenu, Emulator.current());
	}

	@Test
	public void job11InstructionsAndAboutReturnOnMenu() throws Exception
	{
		// Both text screens open and close the same way.
		for (String entry : new String[] {"Instructions", "About"}) {
			Emulator.menu();
			Emulator.select(entry);
			Form text = (Form) Emulator.current();
			assertEquals(entry, text.getTitle());
			assertTrue(text.size() > 0);
			Emulator.act(Emulator.command("menuCommand"));
			assertSame(Main.mainMenu, Emulator.current());
		}
	}

	@Test
	public void job12ExitSavesGameThatNextLaunchResumes() throws Exception
	{
		GameCanvas game = Emulator.stillGame();
		// The game runs while its state is set to values the reload must restore.
		Emulator.resume(game);
		GameCanvas.score = 321;
		GameCanvas.lives = 2;
		GameCanvas.hero.health = 77;
		GameCanvas.hero.setFireType(1024);
		GameCanvas.hero.setActionType(1792);
		game.keyReleased(-7);
		Emulator.waitForChange(game);
		// Resume at the top pushes Exit to index 6.
		Main.mainMenu.setSelectedIndex(6, true);
		assertEquals("Exit", Main.mainMenu.getString(6));
		Main.instance.commandAction(List.SELECT_COMMAND, Main.mainMenu);
		// Exiting leaves the game thread to the host, so it is stopped the way the host would stop
		// it.
		Emulator.endGameThread();
		// Exit wrote records under tags 1, 0 and 3.
		assertNotNull(Main.readRecord(1));
		assertNotNull(Main.readRecord(0));
		assertNotNull(Main.readRecord(3));

		// A second Main, sent the close command, loads the saved game; its level, score, lives and
		// hero state are set before the menu appears.
		new Main().commandAction(Resources.closeCommand, null);
		assertEquals("Resume", Main.mainMenu.getString(0));
		assertEquals(0, GameCanvas.levelIndex);
		assertEquals(321, GameCanvas.score);
		assertEquals(2, GameCanvas.lives);
		assertEquals(77, GameCanvas.hero.health);
		assertEquals(1024, GameCanvas.hero.fireType);
		assertEquals(1792, GameCanvas.hero.actionType);
		Emulator.waitFor("main menu", new Emulator.Check() { public boolean ok() { return Emulator.current() == Main.mainMenu; } }, 5000);
		Emulator.select("Resume");
		assertTrue(Emulator.current() instanceof GameCanvas);
	}
}
