/*
 * Placeholder canvas with no command listener. It fills the screen white and draws a centred black
 * "Loading..." line while the worker thread builds the next screen.
 */
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends BaseCanvas
{
	public LoadingScreen()
	{
		super(null);
	}

	public void drawScreen(Graphics g)
	{
		try {
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x00000000);
			g.drawString("Loading...", getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.BASELINE);
		}
		catch (Exception e) {}
	}
}
