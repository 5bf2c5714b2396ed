package cysavio;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DisplayHolder;
import unnamed.GameScreen;

public class CysaVioMidlet extends MIDlet {
  public static int startCameraX = 122;
  public static int startCameraY = 123;

  public byte difficulty = 1;
  //current display canvas
  public GameScreen canvas = null;
  //display object holder
  public DisplayHolder displayManager = null;
  private Timer timer = null;
  public byte levelIndex = 0;
  public boolean paused = false;

  public Display display;

  /**
    * Main constructor, initializes the displays and the timer
    */
  public CysaVioMidlet() {
	    // An exception stops the remaining steps and leaves their fields null. If GameScreen
	    // fails, displayManager, display and timer stay unset.
	    try {
	      //generate the display
	      canvas = new GameScreen(this);
	      // getDisplay returns this MIDlet's single Display, so displayManager and display share
	      // it.
	      displayManager = new DisplayHolder(Display.getDisplay(this));
	      display = Display.getDisplay(this);
	      display.setCurrent(canvas);
	      //create new timer
	      timer = new Timer();
	    }
	    catch (Exception ex) {
	      //ignored
	    }
  }

  /**
    * Exits the game by destroying the applicaton and notifying the MIDlet manager
    */
  public void exit() {
	    try {
	      // The platform does not call destroyApp after notifyDestroyed, so it runs here first. If
	      // it throws, notifyDestroyed is skipped and the exception is dropped.
	      destroyApp(true);
	      notifyDestroyed();
	    }
	    catch (Exception ex) {
	      //ignored
	    }
  }

  /**
    * Called by the MIDlet manager to start the application
    * @throws MIDletStateChangeException If the MIDlet manager does not support this application to be started
    */
  public void startApp() throws MIDletStateChangeException {
  }

  /**
    * Called by the MIDlet manager to pause the application
    */
  public void pauseApp() {
  }

  /**
    * Called by the MIDlet manager to destroy the application
    * @throws MIDletStateChangeException If the MIDlet manager does not support the MIDlet to be destroyed
    */
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
  }
}
