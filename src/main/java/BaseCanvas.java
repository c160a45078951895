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

	/**
	 * The clip is reset to the whole screen before every draw.
	 */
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
			DeviceControl.startVibra(250, time);
		}
		catch (Exception e) {}
	}

	public static void setLights(boolean set)
	{
		// Light 0 is set to full or off.
		DeviceControl.setLights(0, set ? 100 : 0);
	}

	public int getGameAction(int keyCode)
	{
		// Soft keys map to custom actions 101/102. Digit keys 2,3,4,5,6,8 arrive as their
		// character codes 50 to 56.
		switch (keyCode) {
		case -6: return 101;
		case -7: return 102;
		case 50: return FullCanvas.UP;
		case 51: return FullCanvas.GAME_A;
		case 52: return FullCanvas.LEFT;
		case 56: return FullCanvas.DOWN;
		case 54: return FullCanvas.RIGHT;
		case 53: return FullCanvas.FIRE;
		default: return super.getGameAction(keyCode);
		}
	}
}
