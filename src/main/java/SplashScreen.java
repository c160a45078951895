import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseCanvas implements CommandListener, Runnable
{
	public Image logoImage;

	private Thread splashThread; 
	private Thread loaderThread; 

	public SplashScreen( CommandListener listener )
	{
		super( listener );

		// Both threads run this same object; run tells them apart by the running thread.
		splashThread = new Thread( this );
		splashThread.start();

		loaderThread = new Thread( this );
		loaderThread.start();
	}

	public void commandAction( Command command, Displayable displayable )
	{
	}

	public void keyPressed( int i )
	{
	}

	public void keyReleased( int i )
	{
	}

	public void drawScreen( Graphics g )
	{
		try
		{
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, getWidth(), getHeight() );

		// Centered in the clip, e.g. a 100-pixel logo in a 176-pixel clip lands at x 38.
		if ( logoImage != null )
			g.drawImage( logoImage, ( g.getClipWidth() - logoImage.getWidth() ) >> 1, ( g.getClipHeight() - logoImage.getHeight() ) >> 1, 0 );
		}
		catch ( Exception e )
		{
		}
	}

	private void showSplash()
	{
		try
		{
			logoImage = null;
			logoImage = Image.createImage( "/wildec.png" );
			repaint();
			// Forces the paint to finish before the sleep starts, so each image shows for 2
			// seconds, then 3.
			serviceRepaints();
			Thread.sleep( 2000 );
			logoImage = null;
			logoImage = Image.createImage( "/logo.png" );
			repaint();
			serviceRepaints();
			Thread.sleep( 3000 );

			// Waits for loaderThread to end before the close command is sent.
			loaderThread.join();
		}
		catch ( Exception e )
		{
		}
		logoImage = null;

		// Reached even when an image fails to load or the sleep is interrupted, since exceptions
		// are swallowed.
		listener.commandAction( Resources.closeCommand, this );
	}

	public void run()
	{
		// the first thread shows the splash images, the second loads resources
		if ( Thread.currentThread() == splashThread )
		{
			showSplash();
		}
		else
		{
			try
			{
				repaint();
				serviceRepaints();

				Runtime.getRuntime().gc();
				noop();
				startLights( 0 );
				Resources.images = new Image[Resources.imageNames.length];
				for ( int i=0 ; i< Resources.imageNames.length; i++ )
					Resources.images[i] = Image.createImage( "/" + Resources.imageNames[i] + ".png" );
				// The first image also serves as the sprite sheet.
				Resources.spriteSheet = Resources.images[0];

				Resources.tileImage = Image.createImage( 96, 48 );
			}
			catch ( Exception e )
			{
			}
		}

	}

}
