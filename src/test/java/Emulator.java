import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Runs the MIDlet Main once in MicroEmulator headless and drives it as a user would.
 */
public class Emulator
{
	static boolean started;

	static synchronized void start() throws Exception
	{
		if (!started) {
			started = true;
			Thread host = new Thread() {
				public void run()
				{
					org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
				}
			};
			host.setDaemon(true);
			host.start();
			waitFor("main menu", new Check() { public boolean ok() { return Main.display != null && Main.display.getCurrent() == Main.mainMenu && Main.mainMenu != null; } }, 20000);
		}
	}

	interface Check
	{
		boolean ok();
	}

	static void waitFor(String what, Check check, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static Displayable current()
	{
		return Main.display.getCurrent();
	}

	static void waitForScreen(final Class type) throws Exception
	{
		waitFor(type.getName(), new Check() { public boolean ok() { return type.isInstance(current()); } }, 10000);
	}

	/** Picks an entry of the current list with the select key. */
	static void select(String entry) throws Exception
	{
		List list = (List) current();
		int i = 0;
		while (!list.getString(i).equals(entry))
			i++;
		list.setSelectedIndex(i, true);
		act(List.SELECT_COMMAND);
	}

	/** Gives the command to Main for the current screen and waits for the next screen. */
	static void act(Command command) throws Exception
	{
		Displayable screen = current();
		Main.instance.commandAction(command, screen);
		waitForChange(screen);
	}

	static void waitForChange(final Displayable screen) throws Exception
	{
		waitFor("a screen after " + screen, new Check() { public boolean ok() { return current() != screen; } }, 10000);
	}

	/** A command that Main made for its screens, such as the Menu and Ok commands. */
	static Command command(String name) throws Exception
	{
		return (Command) field(Main.class, name).get(Main.instance);
	}

	static Field field(Class type, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object call(Object target, String name) throws Exception
	{
		Method m = target.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(target);
	}

	/** From a fresh main menu, picks Start Game and the level; returns the running game. */
	static GameCanvas startGame(int level) throws Exception
	{
		menu();
		// keys the last test held are let go
		field(GameCanvas.class, "inputMask").setInt(null, 0);
		select("Start Game");
		select("Level " + (level + 1));
		waitForScreen(GameCanvas.class);
		return (GameCanvas) current();
	}

	/** Starts level 1 and pauses it with every monster parked, ready for the test to set it up. */
	static GameCanvas stillGame() throws Exception
	{
		GameCanvas game = startGame(0);
		pause(game);
		parkMonsters();
		return game;
	}

	/** Ends any game the way a finished game does, which leaves the main menu without "Resume". */
	static void menu() throws Exception
	{
		start();
		Main.instance.gameOver(0);
		waitFor("main menu", new Check() { public boolean ok() { return current() == Main.mainMenu; } }, 5000);
	}

	/** Ends the game thread as the host does at exit, whether it sleeps or waits for a paint. */
	static void endGameThread() throws Exception
	{
		GameCanvas.quitting = true;
		Thread thread = (Thread) field(GameCanvas.class, "gameThread").get(null);
		while (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread.join(100);
		}
	}

	/** Left soft key: the game shows PAUSE and its thread stops moving things. */
	static void pause(GameCanvas game) throws Exception
	{
		game.keyPressed(-6);
		Thread.sleep(150);
	}

	/** Any key takes PAUSE away; the given keys are then pressed. */
	static void resume(GameCanvas game, int... keys)
	{
		game.keyPressed(48);
		for (int key : keys)
			game.keyPressed(key);
	}

	/** Moves every monster to the far corner of the map and stops it there. */
	static void parkMonsters()
	{
		for (java.util.Enumeration e = GameCanvas.monsters.elements(); e.hasMoreElements();) {
			Monster m = (Monster) e.nextElement();
			m.x = 17 * 12;
			m.y = 19 * 12;
			m.dx = m.dy = 0;
		}
	}
}
