/*
 * Creates the canvas, which opens the menu and starts its own loop on construction, and routes
 * command events: show and resume restart the canvas loop, the clear commands empty inputBox, and
 * exit ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// Creates the canvas and handles commands for the MIDlet

public class ZodiacController implements CommandListener
{
private Start midlet;
private ZodiacCanvas canvas;
private TextBox inputBox;
private Command ignoreCommand;
private Command exitCommand;
private Command clearResumeCommand;
private Command resumeCommand;
private Command clearCommand;
private Command showCommand;

//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 
////////////////////////////////////////

public ZodiacController (Start midlet)
{
  this.midlet = midlet;
  // Building the canvas is enough to show the first screen, since its constructor calls
  // setState(6) and starts the loop.
  canvas = new ZodiacCanvas (this.midlet, this);
}

//////////////////////////////////////////////////////////////////////////// 
/////
/////

public void commandAction (Command command, Displayable displayable)
{
  // Commands are matched by identity against the fields; ignoreCommand returns before any other
  // check.
  if (command == ignoreCommand)
  {
    return;
  }

  if (command == showCommand)
  {
    canvas.startLoop ();
  }

  else
    if (command == clearCommand)
    {
      inputBox.setString ("");
    }

    else
      if (command == resumeCommand)
      {
        canvas.startLoop ();
      }

      else
        if (command == clearResumeCommand)
        {
          inputBox.setString ("");
          canvas.startLoop ();
        }

        else
          if (command == exitCommand)
          {
            midlet.destroyApp (true);
          }
}
}
