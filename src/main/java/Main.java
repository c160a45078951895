/*
 * MIDlet entry point and screen controller. Each screen sets state before it is shown, and
 * commandAction branches on state to decide what a command means. Slow work, such as building a
 * level or the highscore table, runs on a worker thread chosen by pendingAction while a loading
 * screen is displayed. Saved data lives in one record store, where each record is told apart by
 * its first byte: 0 holds highscores, 1 a saved game, 3 settings and 7 the level count.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Main extends MIDlet implements CommandListener, Runnable
{
	public static Main instance;

	public static Display display;
	private Command         menuCommand;
	private Command         levelSelectCommand;
	private Command         mainSelectCommand;

	private SplashScreen    splashScreen;
	public GameCanvas       game = null;
	public static List      mainMenu;
	private static List     levelMenu;
	private TopScoresScreen highscoreView;
	private Form            scoreForm;
	private Form            messageForm;
	private List            optionsList;
	public static int       scores[];
	public static String    names[];
	private String          playerName = "unknown";
	private int             score;
	private Command         okCommand;
	private TextField       nameField;
	private static Thread   worker;
	public static int       levelCount = 1;
	/**
	 * Current screen for commandAction: 0 main menu, 1 options, 2 info form, 4 highscores, 5 level
	 * select, 6 splash (the start value), 7 game, 9 name entry.
	 */
	private int             state = 6;
	private static int      pendingLevel;
	private static int      pendingAction;

	private void showMainMenu()
	{
		state = 0;
		if (mainMenu != null) {
			mainMenu.setCommandListener(this);
			display.setCurrent(mainMenu);
		}
		else
			createMainMenu();
	}

	private void createMainMenu()
	{
		state = 0;
		String items[] = {"Start Game", "Options", "Highscores", "Instructions", "About", "Exit"};
		mainMenu = new List("Hunger", Choice.IMPLICIT, items, null);
		if (game != null) {
			// Resume is offered only while a game exists whose messageKind is not 2; commandAction
			// shifts indexes to account for its absence.
			if (game.messageKind != 2)
				mainMenu.insert(0, "Resume", null);
		}
		mainMenu.setCommandListener(this);
		mainSelectCommand = new Command("Select", Command.OK, 2);
		mainMenu.addCommand(mainSelectCommand);
		display.setCurrent(mainMenu);
	}

	private void showLevelSelect()
	{
		state = 5;
		levelMenu = new List("Select level", Choice.IMPLICIT);
		// At most 11 levels are listed, however large levelCount is.
		int n = Math.min(levelCount, 11);
		for (int i = 0; i < n; i++)
			levelMenu.append("Level " + (i + 1), null);
		menuCommand = new Command("Menu", Command.BACK, 2);
		levelMenu.addCommand(menuCommand);
		levelMenu.setCommandListener(this);
		levelSelectCommand = new Command("Select", Command.OK, 2);
		levelMenu.addCommand(levelSelectCommand);
		display.setCurrent(levelMenu);
	}

	private void showOptions()
	{
		this.state = 1;
		String items[] = {"Vibration", "Illumination"};
		optionsList = new List("Options", Choice.MULTIPLE, items, null);
		optionsList.setSelectedIndex(0, BaseCanvas.vibrationOn);
		optionsList.setSelectedIndex(1, BaseCanvas.lightsOn);
		mainMenu.setCommandListener(this);
		menuCommand = new Command("Menu", Command.BACK, 2);
		optionsList.addCommand(menuCommand);
		optionsList.setCommandListener(this);
		display.setCurrent(optionsList);
	}

	private void showInfo(String title, String msg)
	{
		state = 2;
		messageForm = new Form(title);
		display.setCurrent(messageForm);
		messageForm.append(msg);
		messageForm.setCommandListener(this);
		menuCommand = new Command("Menu", Command.BACK, 2);
		messageForm.addCommand(menuCommand);
		display.setCurrent(messageForm);
	}

	public Main()
	{
		instance = this;
		// The arrays are sized before loadScores runs because it fills them in place.
		Resources.scoreRows = TopScoresScreen.maxRows();
		scores = new int[Resources.scoreRows];
		names = new String[Resources.scoreRows];
		loadScores();
		display = Display.getDisplay(this);
		// The settings record holds the tag followed by one byte each for vibration and lights,
		// where 1 means on, as written by destroyApp.
		byte arr[] = Main.readRecord(3);
		if (arr != null) {
			BaseCanvas.vibrationOn = (arr[1] == 1);
			BaseCanvas.lightsOn = (arr[2] == 1);
			BaseCanvas.setLights(BaseCanvas.lightsOn);
		}
		// The level count is read from the second byte of record 7.
		arr = Main.readRecord(7);
		if (arr != null)
			levelCount = arr[1];
	}

	public void startApp()
	{
		// The splash appears only when no game exists, so a restart after pause keeps the current
		// screen.
		if (game == null) {
			splashScreen = new SplashScreen(this);
			display.setCurrent(splashScreen);
		}
	}

	public void pauseApp()
	{
		if (game != null)
			game.showMessage(0, "PAUSE", 0);
	}

	public void destroyApp(boolean unconditional)
	{
		// Saves the game, highscores and settings, each replacing any older record with the same
		// tag.
		if (game != null)
			Main.writeRecord(serializeGame(), false);
		Main.writeRecord(serializeHighscores(), false);
		byte values[] =
		{
			3, (byte)(BaseCanvas.vibrationOn ? 1 : 0), (byte)(BaseCanvas.lightsOn ? 1 : 0)
		};
		Main.writeRecord(values, false);
	}

	public void commandAction(Command c, Displayable d)
	{
		switch (state) {
		case 0:
			if ((c == List.SELECT_COMMAND) || (c == mainSelectCommand)) {

				// Without the Resume item, every entry sits one place higher, so n is bumped to
				// keep case 0 as Resume. For example, with no game, Options at index 1 becomes
				// case 2.
				int n = mainMenu.getSelectedIndex();
				if (game != null) {
					if (game.messageKind == 2)
						n++;
				}
				else
					n++;
				switch (n) {
				case 0:
					BaseCanvas.stopLights(0);
					state = 7;
					display.setCurrent(game);
					game.markAllDirty();
					return;
				case 1:
					showLevelSelect();
					return;
				case 2:
					showOptions();
					return;
				case 3:
					showHighscores();
					return;
				case 4:
					showInfo("Instructions", "You are hungry and angry trooper, killing all on your way by means of most keen way.\n" +
					         "You should eat all dots on the map, shooting down and blowing up of scary monsters, to access next level. Killing monsters you gain extra scores.\n" +
					         "Keys:\nLEFT/RIGHT(4/6) - move left/right\nUP/DOWN(2/8) - move up/down\n5/3 - fire/use extra weapon.\n\n" +
					         "(C) NORTHSOFT 2004.\nwww.northsoft.example"
					        );
					return;
				case 5:
					showInfo("About", "HUNGER\n(C) NORTHSOFT 2004\nwww.northsoft.example");
					return;
				default:
					destroyApp(false);
					notifyDestroyed();
					return;
				}
			}
			break;
		case 1:
			if (c == menuCommand) {
				boolean[] opts = new boolean[2];
				optionsList.getSelectedFlags(opts);
				BaseCanvas.vibrationOn = opts[0];
				BaseCanvas.lightsOn = opts[1];
				BaseCanvas.setLights(BaseCanvas.lightsOn);
				showMainMenu();
				return;
			}
			break;
		case 2:
			if (c == menuCommand) {
				showMainMenu();
				return;
			}
			break;
		case 3:
			if ( (c == List.SELECT_COMMAND) || (c == levelSelectCommand)) {

				// Index 0 of the shown list inserts the score; any other choice returns to a
				// rebuilt main menu.
				switch (((List)display.getCurrent()).getSelectedIndex()) {
				case 0:
					addHighscore();
					return;
				default:
					createMainMenu();
					return;
				}
			}
			break;
		case 4:
			highscoreView = null;
			createMainMenu();
			break;
		case 5:
			if ( (c == List.SELECT_COMMAND) || (c == levelSelectCommand)) {

				// The old game is dropped before the worker builds the new one.
				int levelIndex = levelMenu.getSelectedIndex();
				game = null;
				state = 7;
				startLevel(levelIndex);
				return;
			}
			else if (c == menuCommand) {
				showMainMenu();
				return;
			}
			break;
		case 6:
			splashScreen = null;
			// Leaving the splash restores a saved game if one exists, so the new menu can offer
			// Resume.
			byte arr[] = Main.readRecord(1);
			if (arr != null)
				restoreGame(arr);
			createMainMenu();
			return;

		// Any command during play selects the first menu item; only the pause command rebuilds the
		// menu first.
		case 7: if (c == Resources.pauseCommand)
				createMainMenu();
			mainMenu.setSelectedIndex(0, true);
			return;

		// Every command on the name form lands here, so the typed name is kept and the score
		// inserted whether Ok or Cancel was pressed.
		case 9: playerName = nameField.getString();
			addHighscore();
			return;
		default:
			break;
		}
	}

	private void addHighscore()
	{
		// Inserts into the descending table when the score at least ties the last row. Rows
		// scoring at most the new score shift down one place. With scores {50,30,10} and score 30,
		// row 2 takes the old 30, and the new 30 goes into row 1, above the tie.
		if (scores[Resources.scoreRows - 1] <= score) {
			int i = Resources.scoreRows - 2;
			while (i >= 0 && scores[i] <= score) {
				scores[i + 1] = scores[i];
				names[i + 1] = names[i];
				i--;
			}
			scores[ ++i] = score;
			names[i] = playerName;
		}
		showHighscores();
	}

	private void showHighscores()
	{
		state = 4;
		startWorker(1);
	}

	public void gameOver(int score)
	{
		// Writing tag 1 with overwrite deletes the saved-game record, so a finished game cannot be
		// resumed.
		Main.writeRecord(new byte[]{1}, true);
		game = null;
		// A zero score skips name entry and goes straight to the menu.
		if (score != 0) {
			state = 9;
			this.score = score;
			scoreForm = new Form("your scores:" + this.score);
			scoreForm.append(nameField = new TextField("enter name", playerName, 10, TextField.ANY));
			scoreForm.addCommand(okCommand = new Command("Ok", Command.OK, 1));
			scoreForm.addCommand(new Command("Cancel", Command.CANCEL, 1));
			display.setCurrent(scoreForm);
			scoreForm.setCommandListener(this);
		}
		else {
			createMainMenu();
		}
	}

	private byte[] serializeHighscores()
	{
		try {
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(s);
			// Layout: tag 0, the row count, then a score and name per row, then the last player
			// name.
			ds.writeByte(0);
			ds.writeInt(names.length);
			for (int i = 0; i < Resources.scoreRows; i++) {
				ds.writeInt(scores[i]);
				ds.writeUTF(names[i]);
			}
			ds.writeUTF(playerName);
			return s.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}

	private void loadHighscores(byte data[])
	{
		try {
			ByteArrayInputStream s = new ByteArrayInputStream(data);
			DataInputStream ds = new DataInputStream(s);
			ds.readByte();
			int n = ds.readInt();
			// The arrays grow when the stored table is longer but never shrink.
			if (n > scores.length) {
				scores = new int[n];
				names = new String[n];
			}
			for (int i = 0; i < n; i++) {
				scores[i] = ds.readInt();
				names[i] = ds.readUTF();
			}
			playerName = ds.readUTF();
		}
		catch (Exception e) {}
	}

	private void restoreGame(byte data[])
	{
		try {
			ByteArrayInputStream s = new ByteArrayInputStream(data);
			DataInputStream ds = new DataInputStream(s);
			// Skips the tag; fields are read in the order serializeGame writes them.
			ds.readByte();
			game = new GameCanvas(this, ds.readInt());
			game.score = ds.readInt();
			game.lives = ds.readInt();
			game.hero.health = ds.readInt();
			game.hero.setFireType(ds.readInt());
			game.hero.setActionType(ds.readInt());
		}
		catch (Exception e) {

			// Any read error falls back to a fresh game at level index 0.
			game = new GameCanvas(this, 0);
		}
	}

	private byte[] serializeGame()
	{
		try {
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(s);
			ds.writeByte(1);
			ds.writeInt(game.levelIndex);
			ds.writeInt(game.score);
			ds.writeInt(game.lives);
			ds.writeInt(game.hero.health);
			ds.writeInt(game.hero.fireType);
			ds.writeInt(game.hero.actionType);
			return s.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}

	// The first byte of every record is its type tag.
	public static byte[] readRecord(int tag)
	{
		// Opens the shared store, creating it if needed, and returns the first record whose first
		// byte matches tag. It returns null when none matches or on any error.
		try {
			byte result[] = null;
			RecordStore store = RecordStore.openRecordStore("capman.highscore", true);
			RecordEnumeration re = store.enumerateRecords(null, null, true);
			while (re.hasNextElement()) {
				byte rd[] = store.getRecord(re.nextRecordId());
				if (rd[0] == tag) {
					result = rd;
					break;
				}
			}
			re.destroy();
			store.closeRecordStore();
			return result;
		}
		catch (Exception e) {
			return null;
		}
	}

	public static void writeRecord(byte data[], boolean overwrite)
	{
		// With overwrite false, the first record with the same tag is replaced or, if none exists,
		// a new one is appended. With overwrite true, that record is deleted and nothing is added.
		try {
			RecordStore store = RecordStore.openRecordStore("capman.highscore", true);
			RecordEnumeration re = store.enumerateRecords(null, null, true);
			while (re.hasNextElement()) {
				int recordIndex = re.nextRecordId();
				if (store.getRecord(recordIndex)[0] == data[0]) {
					if (overwrite)
						store.deleteRecord(recordIndex);
					else
						store.setRecord(recordIndex, data, 0, data.length);
					// Clearing data marks the tag as handled, so the add below is skipped.
					data = null;
					break;
				}
			}
			if ( (data != null) && (!overwrite))
				store.addRecord(data, 0, data.length);
			re.destroy();
			store.closeRecordStore();
		}
		catch (Exception e) {}
	}

	private void loadScores()
	{
		// With no stored table, every row starts as noname with 0.
		byte arr[] = Main.readRecord(0);
		if (arr != null)
			loadHighscores(arr);
		else
			for (int i = 0; i < Resources.scoreRows; i++) {
				names[i] = "noname";
				scores[i] = 0;
			}
	}

	private void startLevel(int levelIndex)
	{
		// The level is handed to run through a static field, since the worker thread takes no
		// arguments.
		pendingLevel = levelIndex;
		BaseCanvas.stopLights(0);
		startWorker(0);
	}

	private void startWorker(int action)
	{
		// pendingAction 0 builds the game for pendingLevel; 1 builds the highscore screen.
		pendingAction = action;
		display.setCurrent(new LoadingScreen());
		try {
			worker = new Thread(this);
			worker.start();
		}
		catch (Exception e) {}
	}

	public void run()
	{
		switch (pendingAction) {
		// Starting a level discards any saved game.
		case 0: Main.writeRecord(new byte[]{1}, true);
			display.setCurrent(game = new GameCanvas(this, pendingLevel));
			break;
		case 1: highscoreView = new TopScoresScreen(this, names, scores);
			display.setCurrent(highscoreView);
			// An explicit repaint is requested after the screen is set from the worker thread.
			highscoreView.repaint();
			break;
		default:
			break;
		}
		worker = null;
	}
}
