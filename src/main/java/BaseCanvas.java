/*
 * Base full-screen canvas for the game's screens. paint resets the clip to the whole screen and
 * then hands drawing to the subclass's drawScreen. Static helpers drive vibration and the
 * backlight through the device-control API, gated by two global flags that the options screen and
 * saved settings set.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends FullCanvas
{
	public CommandListener listener;
	public static boolean vibrationOn = true;
	public static boolean lightsOn = true;

	public BaseCanvas(CommandListener listener)
	{
		this.listener = listener;
	}

	public synchronized void paint(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		drawScreen(g);
	}

	public abstract void drawScreen(Graphics g);

	public static final void noop() {}

	public static void stopVibra(int intensity) {}

	public static void startLights(int intensity) {}

	public static void stopLights(int intensity) {}

	public static void vibrate(int time)
	{
		try {
			if (!vibrationOn)
				return;
			// Passes time through as the vibration duration; any exception from the device is
			// swallowed so vibration failure never reaches the game loop.
			DeviceControl.startVibra(250, time);
		}
		catch (Exception e) {}
	}

	public static void setLights(boolean set)
	{
		// Sets light 0 fully on or off; unlike vibrate this does not check lightsOn, so callers
		// pass the flag themselves.
		DeviceControl.setLights(0, set ? 100 : 0);
	}

	public int getGameAction(int keyCode)
	{
		// Soft keys map to custom actions 101/102.
		switch (keyCode) {
		case -6: return 101;
		case -7: return 102;
		case FullCanvas.KEY_NUM2: return FullCanvas.UP;
		// Key 3 becomes GAME_A, which the instructions describe as the extra-weapon key.
		case FullCanvas.KEY_NUM3: return FullCanvas.GAME_A;
		case FullCanvas.KEY_NUM4: return FullCanvas.LEFT;
		case FullCanvas.KEY_NUM8: return FullCanvas.DOWN;
		case FullCanvas.KEY_NUM6: return FullCanvas.RIGHT;
		case FullCanvas.KEY_NUM5: return FullCanvas.FIRE;
		default: return super.getGameAction(keyCode);
		}
	}
}
