// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a canvas that takes the
// whole screen, so the soft keys (-6, -7) reach keyPressed and keyReleased.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
