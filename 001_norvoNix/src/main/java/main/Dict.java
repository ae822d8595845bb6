/*
 * MIDlet entry point that shows a splash screen on the first start and the main dictionary screen
 * afterwards.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import localres.Resources;
import norvoNix.DictScreen;

/**
 * MIDlet
 *
 */
public class Dict extends MIDlet
{
	private static boolean started = false;
	
	private SplashScreen splash = new SplashScreen( this, 3000, "/res/splash/flashback.png", Resources.splashPaths);
	
	protected final void startApp()
	{
		// The static flag lets only the first startApp call show the splash; later calls, such as
		// a resume, go straight to the main menu.
		if (!started && splash != null)
		{
			started = true;
			splash.start();
		}
		else
		{
			showMainMenu();
		}
	}
	
	protected final void pauseApp()
	{
	}
	
	protected final void destroyApp(boolean unconditional)
	{
	}
	
	public final void exit()
	{
		notifyDestroyed();
	}
	
	public final Display getDisplay()
	{
		return Display.getDisplay( this);
	}
	
	public final void showMainMenu()
	{
		DictScreen.init( this);
	}
}
