/*
 * MIDlet entry point: startApp creates the controller, whose canvas opens the menu; destroyApp
 * ends the app.
 */
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet
{
  public ZodiacController controller;

  public void startApp ()
  {
    controller = new ZodiacController (this);
  }

  public void pauseApp ()
  {}

  public void destroyApp (boolean unconditional)
  {
    notifyDestroyed ();
  }
}
