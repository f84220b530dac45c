/*
 * Drives the Start MIDlet in a headless MicroEmulator through key events sent to its
 * DisplayAccess. The checks read ZodiacCanvas's private fields and call its private methods by
 * reflection. They also paint the canvas into an offscreen image to test pixel colours. start
 * assigns midlet and canvas before each test, and stop uses both afterwards. press, waitFor and
 * await poll, because the canvas changes its fields on its own thread after a key event. Each test
 * begins in state 6, the menu, with menuIndex 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Start MIDlet in MicroEmulator, headless, and presses the emulator's keys.
 */
public class ZodiacCanvasTest
{
  /**
   * Key codes handed to keyPressed and keyReleased; the tests also pass the characters '4' and '6'
   * as codes.
   */
  private static final int LEFT = -3;
  private static final int RIGHT = -4;
  private static final int FIRE = -5;
  private static final int LEFT_SOFT = -6;
  private static final int RIGHT_SOFT = -7;
  private Start midlet;
  private ZodiacCanvas canvas;

  @Before
  public void start () throws Exception
  {
    // "system" as the application class loader keeps Start on the test's own loader, so the casts
    // to Start and ZodiacCanvas and the reflection on their members refer to the same classes.
    Headless.main (new String[] {"--appclassloader", "system", "Start"});
    midlet = (Start) MIDletBridge.getCurrentMIDlet ();
    await (() -> display ().getCurrent () instanceof ZodiacCanvas);
    canvas = (ZodiacCanvas) display ().getCurrent ();
    // State 6 is the menu: startShowsMenu checks it, and the right soft key leads back to it from
    // the info screen and from sign selection.
    waitFor ("state", 6);
  }

  @After
  public void stop ()
  {
    // A MIDlet left running would be destroyed by the next start, after that start.
    canvas.stopThread ();
    // exitFromMenu has already left its MIDlet, so here destroyApp runs only for a MIDlet that is
    // still current.
    if (MIDletBridge.getCurrentMIDlet () == midlet)
    {
      midlet.destroyApp (true);
    }
  }

  private DisplayAccess display ()
  {
    // The display is looked up through whichever MIDlet is current, so it follows the restart in
    // exitFromMenu.
    return MIDletBridge.getMIDletAccess (MIDletBridge.getCurrentMIDlet ()).getDisplayAccess ();
  }

  private Object get (String name) throws Exception
  {
    // Only fields declared on ZodiacCanvas itself are found. The value comes back boxed, so
    // waitFor ("state", 6) matches only a field whose boxed value equals Integer 6; a byte or
    // short field would never match.
    Field field = ZodiacCanvas.class.getDeclaredField (name);
    field.setAccessible (true);
    return field.get (canvas);
  }

  private Object call (String name, Class[] types, Object[] args) throws Exception
  {
    // The parameter types must match exactly, for example int.class and not Integer.class.
    Method method = ZodiacCanvas.class.getDeclaredMethod (name, types);
    method.setAccessible (true);
    return method.invoke (canvas, args);
  }

  // Polls for up to 10 seconds; the caller asserts the outcome.
  private void await (Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis () + 10000;
    // The condition is called at least once, and an exception thrown from it ends the wait at
    // once.
    while (! condition.call () && System.currentTimeMillis () < end)
    {
      Thread.sleep (5);
    }
  }

  private void waitFor (String name, Object value) throws Exception
  {
    await (() -> value.equals (get (name)));
    // The second read makes a timeout fail with the field's name and its current value.
    assertEquals (name, value, get (name));
  }

  // Holds the key down until the field shows the expected value, as a click on the emulator does.
  private void press (int code, String name, Object value) throws Exception
  {
    display ().keyPressed (code);
    waitFor (name, value);
    display ().keyReleased (code);
  }

  // Paints the canvas into a screen-sized image and returns its pixels, row by row.
  private int[] shown ()
  {
    Image image = Image.createImage (176, 220);
    canvas.paint (image.getGraphics ());
    int[] rgb = new int[176 * 220];
    image.getRGB (rgb, 0, 176, 0, 0, 176, 220);
    for (int i = 0; i < rgb.length; i++)
    {
      // Dropping the alpha byte lets pixels be compared with plain 0xRRGGBB values.
      rgb[i] &= 0xffffff;
    }
    return rgb;
  }

  private void openSignSelection () throws Exception
  {
    // FIRE on menu entry 0 opens sign selection, state 7. The other two waits let that screen
    // settle before any key is pressed.
    press (FIRE, "state", 7);
    waitFor ("selectStage", 2);
    waitFor ("scrolling", false);
  }

  @Test
  public void startShowsMenu () throws Exception
  {
    assertEquals (0, get ("menuIndex"));
    int[] screen = shown ();
    assertEquals (0x282878, screen[0]);
    boolean titleDrawn = false;
    // A band one font height tall starting at y = 60 counts as showing the title if it holds a
    // single white pixel.
    for (int y = 60; y < 60 + ( (Font) get ("font") ).getHeight (); y++)
    {
      for (int x = 0; x < 176; x++)
      {
        titleDrawn |= screen[y * 176 + x] == 0xffffff;
      }
    }
    assertTrue (titleDrawn);
  }

  @Test
  public void menuStepsAndWraps () throws Exception
  {
    // RIGHT and '6' step forward and LEFT and '4' step back, so from 0 the sequence runs 1, 2,
    // wraps to 0, and goes back to 2.
    press (RIGHT, "menuIndex", 1);
    press (RIGHT, "menuIndex", 2);
    press (RIGHT, "menuIndex", 0);
    press (LEFT, "menuIndex", 2);
    press ('6', "menuIndex", 0);
    press ('4', "menuIndex", 2);
  }

  @Test
  public void infoScreenAndBack () throws Exception
  {
    press (RIGHT, "menuIndex", 1);
    // FIRE on menu entry 1 opens the info screen, state 3.
    press (FIRE, "state", 3);
    assertEquals (0x144628, shown ()[0]);
    // LEFT means nothing here, and held on, it does not reach the menu either.
    display ().keyPressed (LEFT);
    press (RIGHT_SOFT, "state", 6);
    waitFor ("loading", false);
    display ().keyReleased (LEFT);
    // menuIndex is still 1 after LEFT was held across the return, so the menu never acted on that
    // key.
    assertEquals (1, get ("menuIndex"));
  }

  @Test
  public void signSelectionStepsAndWraps () throws Exception
  {
    openSignSelection ();
    // Selection opens at sign 10. Here LEFT adds one and RIGHT subtracts one modulo 12: 10 goes to
    // 11 and then 0, and RIGHT takes 0 back to 11.
    assertEquals (10, get ("signIndex"));
    assertEquals (0x78c8a0, shown ()[80 * 176 + 40]);
    press (LEFT, "signIndex", 11);
    press (LEFT, "signIndex", 0);
    press (RIGHT, "signIndex", 11);
    press (RIGHT_SOFT, "state", 6);
  }

  @Test
  public void houseReadingsFollowTheWheel () throws Exception
  {
    openSignSelection ();
    int today = ( (Integer) call ("currentSignIndex", new Class[0], new Object[0]) ).intValue ();
    // Six steps away: house 1 lies before the distance and has offset 1 - 6 + 12 = 7, bad.
    int chosen = (today + 6) % 12;
    while (! get ("signIndex").equals (chosen))
    {
      press (LEFT, "signIndex", ( (Integer) get ("signIndex") + 1) % 12);
    }
    press (FIRE, "state", 8);
    // Sorting a copy leaves the shared table untouched while proving it holds each offset 0 to 11
    // exactly once.
    int[] offsets = (int[]) AstroConstants.houseOffsets.clone ();
    Arrays.sort (offsets);
    assertArrayEquals (new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, offsets);
    assertEquals (7, AstroConstants.houseOffsets[1]);
    // The readings open on house 1; its offset 7 gives rating 2, the value for offset 7 in
    // ratingOfEachOffset.
    assertEquals (1, get ("houseIndex"));
    assertEquals (2, get ("ratingIndex"));
    assertEquals (AstroConstants.lifeAreaNames[1], String.join (" ", (String[]) get ("wrappedLines")));
    waitFor ("barY", 0);
    assertEquals (0xe60000, shown ()[45 * 176 + 25]);
    press (RIGHT, "houseIndex", 2);
    press (LEFT, "houseIndex", 1);
    // In the readings LEFT subtracts one and wraps: house 0 goes to 11.
    press (LEFT, "houseIndex", 0);
    press (LEFT, "houseIndex", 11);
    press (RIGHT_SOFT, "state", 7);
  }

  @Test
  public void exitFromMenu () throws Exception
  {
    // Entry 2 is exit. The key is never released because the MIDlet leaves.
    press (LEFT, "menuIndex", 2);
    display ().keyPressed (FIRE);
    waitForExit ();
    // Restarting reassigns midlet and canvas, so the second check and stop work on the new
    // instance.
    start ();
    display ().keyPressed (LEFT_SOFT);
    waitForExit ();
  }

  @Test
  public void wrapLinesBreaksAtSpacesWithinWidth () throws Exception
  {
    Font font = (Font) get ("font");
    Class[] types = {int.class, String.class, Font.class};
    // An empty text yields no lines, and a single word that fits stays one line.
    assertEquals (0, ( (String[]) call ("wrapLines", types, new Object[] {134, "", font}) ).length);
    assertArrayEquals (new String[] {"Друзья"},
        (String[]) call ("wrapLines", types, new Object[] {134, "Друзья", font}) );
    for (int i = 0; i < 12; i++)
    {
      String[] lines = (String[]) call ("wrapLines", types,
          new Object[] {134, AstroConstants.lifeAreaNames[i], font});
      // Rejoining with single spaces gives back the text, so each break only replaces one space
      // and nothing is dropped.
      assertEquals (AstroConstants.lifeAreaNames[i], String.join (" ", lines) );
      for (int j = 0; j < lines.length; j++)
      {
        assertTrue (lines[j], font.stringWidth (lines[j]) <= 134);
      }
    }
  }

  @Test
  public void ratingOfEachOffset () throws Exception
  {
    int[] expected = {0, 2, 0, 1, 0, 2, 1, 2, 0, 1, 0, 2};
    for (int offset = -1; offset <= 12; offset++)
    {
      // Offsets -1 and 12 probe both ends of the range; outside 0 to 11 the rating is -1.
      int rating = offset < 0 || offset > 11 ? -1 : expected[offset];
      assertEquals ("offset " + offset, rating,
          call ("toRatingIndex", new Class[] {int.class}, new Object[] {offset}) );
    }
  }

  private void waitForExit () throws Exception
  {
    await (() -> MIDletBridge.getCurrentMIDlet () != midlet);
    assertFalse (MIDletBridge.getCurrentMIDlet () == midlet);
  }
}
