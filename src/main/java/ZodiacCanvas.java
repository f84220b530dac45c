/*
 * Full-screen canvas that runs the whole app as a state machine: a worker thread polls key flags
 * set by keyPressed and keyReleased, acts on the current state and repaints, and paint draws that
 * state. setState changes screens in two steps: the first call records a pending state and starts
 * a five-pass loading phase, and when run finishes counting it down it calls setState again, which
 * loads that state's images and makes it current. State 6 is the menu, 3 a static screen, 5 a
 * series of numbered images, 7 a wheel of twelve signs the user turns and picks from, and 8 a
 * result screen whose rating and text follow the house chosen with left and right. Today's sign,
 * found from the device calendar, and the chosen sign together fill the house offsets that pick
 * each house's rating.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ZodiacCanvas extends FullCanvas implements Runnable
{
private Start midlet;
private ZodiacController controller;
private Calendar calendar;
private Image backgroundImage;
private Image menuImage;
private int imageX;
private int imageY;
// Coordinates name the top-left corner.
private int anchor = Graphics.TOP | Graphics.LEFT;
private long stateStartTime;
/**
 * Current screen; run and paint branch on it, and it changes only at the end of a loading phase in
 * setState.
 */
private int state;
/**
 * Next file number for state 5: each entry into that state loads <numberIndex>.png and then
 * increments it.
 */
private int numberIndex;
private Font font;
private int screenWidth;
private int screenHeight;
/**
 * Indexed by zero-based Calendar month, so index 1 is February; setDate raises it to 29 for years
 * divisible by 4.
 */
private static final int[] DAYS_IN_MONTH =
{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
private int daysInWeek;
private int daysInMonth;
private int firstWeekday;
/**
 * Key flags: keyPressed sets them, keyReleased clears them, and run clears them all with clearKeys
 * once it acts on one, so a press is handled once even if the key stays down.
 */
public boolean anyKeyDown;
public boolean leftSoftKey;
public boolean rightSoftKey;
public boolean key0;
public boolean key1;
public boolean key2;
public boolean key3;
public boolean key4;
public boolean key5;
public boolean key6;
public boolean key7;
public boolean key8;
public boolean key9;
public boolean leftKey;
public boolean rightKey;
public boolean upKey;
public boolean downKey;
public boolean fireKey;
public boolean hashKey;
public boolean starKey;
public boolean gameAKey;
public boolean gameBKey;
public boolean gameCKey;
public boolean gameDKey;
/**
 * Loop thread; run keeps looping only while this field still names the running thread, so
 * replacing or nulling it ends the old loop at its next check.
 */
private Thread thread;
private boolean active;
/**
 * Selected menu entry, wrapped within AstroConstants.menuTitles; fire acts on entries 0, 1 and 2.
 */
private int menuIndex;
private String[] menuLabels = new String[5];
/**
 * True from the first setState call until the second one applies pendingState; paint draws only
 * the loading strip while this or loadingFrames is set.
 */
private boolean loading;
/**
 * Loading countdown: set to 5 by setState and decremented once per run pass; reaching 0 applies
 * pendingState.
 */
private int loadingFrames;
private int pendingState;
/**
 * Indexed by ratingIndex: 0 holds the good image, 1 fair and 2 bad, as loaded on entry to state 8.
 */
private Image[] ratingImages;
private Image barImage;
private Image barOverlayImage;
private Image arrowsImage;
private Image signImage;
private Image[] smallSignImages;
private Image[] signImages;
private Image selectImage;
/**
 * House shown in state 8, kept in 0 to 11 by nextHouse and previousHouse; it indexes
 * AstroConstants.houseOffsets and lifeAreaNames.
 */
private int houseIndex;
private int ratingIndex;
/**
 * Sign in slot 0 of the wheel, which is also the sign chosen with fire; applyScrollStep keeps it
 * in 0 to 11.
 */
private int signIndex;
/**
 * Alternates between 0 and 1 to pick the arrow frames drawn in state 8.
 */
private JitterCycler flicker;
/**
 * True for 80 ms after a wheel step starts; then updateScroll clears it and applies nextSign or
 * prevSign to signIndex.
 */
private boolean scrolling;
private boolean nextSign;
private boolean prevSign;
private long lastMoveTime;
/**
 * Counts the automatic intro steps of state 7; above 1 the select overlay is drawn and slots 5 to
 * 7 are skipped.
 */
private int selectStage;
/**
 * Counts state 7 paints with the overlay shown; the select image blinks for the first 10 of them
 * and is drawn steadily after.
 */
private int selectTimer;
/**
 * Blink phase and time of its last flip, shared by every drawBlinking call.
 */
private long blinkTime;
private boolean blinkOn;
/**
 * House text for state 8 as split by wrapLines, one entry per drawn line.
 */
String[] wrappedLines;
/**
 * Top of the white bar that slides up in state 8: it starts at screenHeight, drops by barStep per
 * run pass, and the arrows and bar clipping wait until it reaches 0.
 */
public int barY;
public int barHeight = 5;
public int barColor = 0xffffff;
public int barStep = 1;
private boolean assetsLoaded;

public ZodiacCanvas (Start midlet, ZodiacController controller)
{
  this.midlet = midlet;
  this.controller = controller;

  state = 0;
  menuIndex = 0;
  numberIndex = 0;

  // This one font is used for all drawn text and for the widths in centerX and wrapLines.
  font = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

  screenWidth = getWidth ();
  screenHeight = getHeight ();

  // With loading already true and loadingFrames at 0, the setState(6) below skips the loading
  // phase, loads the menu image at once and starts the loop.
  loadingFrames = 0;
  pendingState = 6;
  loading = true;
  active = true;
  setState (6);
}

////////////////////////////////////////////////////////////////////////////
////////////////////////////////STATE///////////////////////////////////////

public void startLoop ()
{
  showScreen ();
  // Starting a new thread also ends any previous loop, since run keeps going only while thread
  // names it.
  thread = new Thread (this);
  thread.start ();
}

public void showScreen ()
{
  // Key flags are cleared first so a press made before the switch is not read by the new screen.
  clearKeys ();
  Display.getDisplay (midlet).setCurrent (this);
}

/**
 * Called while not loading, it stores newState, sets a five-pass countdown and restarts the loop;
 * run then counts down and calls setState again, and that call, seeing loading set and
 * loadingFrames at 0, applies pendingState and ignores its own argument. For example, the first
 * menu entry calls setState(7), five passes show Loading..., then setState(0) loads the wheel
 * images and makes state 7 current.
 */
public void setState (int newState)
{
  if (! loading)
  {
    loadingFrames = 5;
    loading = true;
    pendingState = newState;
    startLoop ();
    return;
  }

  // While loading with frames still left, a call has no effect.
  if (loadingFrames <= 0)
  {
    int pending = pendingState;
    // loading is cleared before the switch, so a nested setState from a case below starts a fresh
    // loading phase rather than applying this one again.
    loading = false;

    switch (pending)
    {
      case 3:
        // bg is loaded once and kept; imageX and imageY centre it, e.g. a 176-pixel-wide screen
        // and a 128-pixel-wide image give imageX 24.
        if (backgroundImage == null)
        {
          backgroundImage = loadImage ("bg");
        }

        imageX = ( screenWidth - backgroundImage.getWidth () ) >> 1;
        imageY = ( screenHeight - backgroundImage.getHeight () ) >> 1;

        break;
      case 5:

        // Each entry shows the next numbered file; a missing file makes loadImage return null and
        // sends the app back to the menu.
        backgroundImage = loadImage (Integer.toString (numberIndex) );
        numberIndex++;
        if (backgroundImage == null)
        {
          // loading was cleared above, so this call starts a new loading phase for state 6 and
          // returns before state is changed.
          setState (6);
          return;
        }
        else
        {
          imageX = ( screenWidth - backgroundImage.getWidth () ) >> 1;
          imageY = ( screenHeight - backgroundImage.getHeight () ) >> 1;
        }

        break;
      case 6:
  	    menuImage = loadImage ("0");
  	    imageX = ( screenWidth - menuImage.getWidth () ) >> 1;
  	    imageY = ( screenHeight - menuImage.getHeight () ) >> 1;
  	    break;
      case 7:
        // Sign images and bg are loaded only on the first entry, but selectStage 0 restarts the
        // intro scroll every time.
        loadAssets ();
        imageX = ( screenWidth - backgroundImage.getWidth () ) >> 1;
        imageY = ( screenHeight - backgroundImage.getHeight () ) >> 1;
        selectImage = loadImage ("select");
        selectStage = 0;
        selectTimer = 0;
        break;

      case 8:
        barImage = loadImage ("bar");
        barOverlayImage = loadImage ("bar_0");
        arrowsImage = loadImage ("arrows");
        // signImage follows the sign chosen on the wheel.
        signImage = loadImage ( "s" + Integer.toString (signIndex) );
        ratingImages = new Image[3];
        ratingImages[2] = loadImage ("bad");
        ratingImages[1] = loadImage ("fair");
        ratingImages[0] = loadImage ("good");
        // Bounds 0 and 1, a 3000-pass interval and no jitter: advance toggles the index on its
        // first call and then every 3001 calls.
        flicker = new JitterCycler (0, 1, 3000, 0, 0, true);

        // Text for the current houseIndex is rebuilt, and the bar starts at the bottom edge so run
        // can slide it up.
        wrapText ();
        barY = screenHeight;
        break;
        
    }

    // The new state takes effect only here, after its images are loaded, so paint does not see it
    // before them.
    stateStartTime = System.currentTimeMillis ();
    state = pending;
    // The restart ends the loop of the thread that called this from run and begins a fresh one in
    // the new state.
    startLoop ();
    return;
  }
}

//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 

public void setDate (int year, int month, int day)
{
  // Calendar.MONTH is zero-based, matching the DAYS_IN_MONTH indexing used below.
  calendar.set (Calendar.DATE, day);
  calendar.set (Calendar.YEAR, year);
  calendar.set (Calendar.MONTH, month);

  System.out.println (calendar.get (Calendar.YEAR) + "-"
      + calendar.get (Calendar.MONTH) + "-" + calendar.get (Calendar.DATE) );

  System.out.println (calendar.get (Calendar.HOUR) + ":"
      + calendar.get (Calendar.SECOND) );

  firstWeekday = calendar.get (Calendar.DAY_OF_WEEK); // Sunday = 1
  daysInWeek = 7;
  daysInMonth = DAYS_IN_MONTH[month];

  // Any year divisible by 4 counts as leap, and only month 1, February, is changed.
  if (year % 4 == 0 && month == 1)
  { // leap year?
    daysInMonth = 29;
  }

}

private void initToday ()
{
  // calendar gets the current date and time and goes back through setDate, so it keeps today's
  // time of day, which currentSignIndex relies on.
  calendar = Calendar.getInstance ();
  setDate (calendar.get (Calendar.YEAR), calendar.get (Calendar.MONTH),
      calendar.get (Calendar.DATE) );
}

//////////////////////////////////////////////////////////////////////////// 
/////


public void stopThread ()
{
  // Nulling thread makes run's loop test fail at its next check; the current pass still finishes.
  Thread.yield ();
  thread = null;
}

public Image loadImage (String s)
{
  Image image = null;

  try
  {
    // Resources are read from the jar root as /<s>.png; on an IOException this logs and returns
    // null, which state 5 uses to find the last numbered image.
    image = Image.createImage ("/" + s + ".png");
  }
  catch (IOException ex)
  {
    System.out.println ("ERROR: " + s + ".png");
  }

  return image;
}

//////////////////////////////////////////////////////////////////////////// 
/////

public void run ()
{
  // Polling loop with no pause outside state 8: each pass runs under the canvas lock, counts down
  // any loading, then handles the current state's keys and asks for a repaint.
  Thread currentThread = Thread.currentThread ();

  while (thread == currentThread)
  {

    synchronized (this)
    {

      // A loading countdown runs in the same pass as the old state's handling, since that state
      // stays current until the count ends.
      if (loadingFrames > 0)
      {
        loadingFrames--;

        if (loadingFrames <= 0)
        {
          // At 0 this thread gives up the loop and the second setState call applies pendingState;
          // its argument 0 is not used.
          stopThread ();
          setState (0);
        }

        System.out.println ("RUN: loading =" + loadingFrames);
        repaint ();
      }

      if (state == 5)
      {
        // In state 5 any key moves on to the next numbered image.
        if (anyKeyDown)
        {
          clearKeys ();
          stopThread ();
          setState (5);
        }

        repaint ();
      }

      else
        if (state == 6)
        {
          if (leftSoftKey)
          {
            clearKeys ();
            // The left soft key ends the app from the menu; the method returns instead of
            // repainting.
            midlet.destroyApp (true);
            return;
          }

          else
            if (leftKey || key4)
            {
              clearKeys ();
              // Left or 4 moves back and wraps from 0 to the last title; right or 6 wraps from the
              // last title to 0.
              menuIndex--;
              if (menuIndex < 0)
              {
                menuIndex = AstroConstants.menuTitles.length - 1;
              }

            }

            else
              if (rightKey || key6)
              {
                clearKeys ();
                menuIndex++;

                if (menuIndex > AstroConstants.menuTitles.length - 1 )
                  menuIndex = 0;
              }

              else
                if (fireKey)
                {
                  clearKeys ();

                  // Entry 0 opens the wheel and entry 1 state 3, both through loading; entry 2
                  // ends the app, and other entries do nothing.
                  switch (menuIndex)
                  {
                    case 0:
                      setState (7);
                      break;

                    case 1:
                      setState (3);
                      break;

                    case 2:
                      midlet.destroyApp (true);
                      return;
                  }
                }

          repaint ();
        }

        else
          if (state == 1)
          {
            // States 1 to 3 only wait for the right soft key, which returns to the menu.
            switchState (6);
            repaint ();
          }

          else
            if (state == 2)
            {
              switchState (6);
              repaint ();
            }

            else
              if (state == 3)
              {
                switchState (6);
                repaint ();
              }

              else
                if (state == 7)
                {
                  // The right soft key leaves for the menu; left or 4 turns the wheel forward one
                  // sign and right or 6 back one, each applied by updateScroll 80 ms later.
                  switchState (6);

                  if (leftKey || key4)
                  {
                    clearKeys ();
                    nextSign = true;
                    startScroll ();
                  }

                  else
                    if (rightKey || key6)
                    {
                      clearKeys ();
                      prevSign = true;
                      startScroll ();
                    }

                    else
                      if (fireKey)
                      {
                        clearKeys ();
                        // Fire fixes the chosen sign: house offsets are computed against today's
                        // sign before nextHouse reads them, then the result screen is loaded.
                        computeHouses (signIndex);
                        nextHouse ();
                        setState (8);
                      }

                  // updateScroll runs first so a finished step is applied before stepSignScroll
                  // checks whether the next intro step may start.
                  updateScroll ();
                  stepSignScroll ();

                  repaint ();
                }

                else
                  if (state == 8)
                  {
                    // The right soft key goes back to the wheel, and the bar keeps moving only
                    // while barY is above 0.
                    switchState (7);

                    // With a 1 ms pause per pass and barStep 1, the bar needs screenHeight passes
                    // to reach the top.
                    if (barY > 0)
                    {
                      barY -= barStep;
                      sleepMillis (1);
                    }


                    if (leftKey || key4)
                    {
                      clearKeys ();
                      previousHouse ();
                    }

                    else
                      if (rightKey || key6)
                      {
                        clearKeys ();
                        nextHouse ();
                      }

                    // One flicker step per pass, so the arrow frames switch after about 3001
                    // passes.
                    flicker.advance ();
                    repaint ();
                  }
    }
  }
}

private void sleepMillis (int ms)
{
  try
  {
    // Interruptions and other exceptions are ignored; the pause is then just shorter.
    Thread.sleep (ms);
  }
  catch (Exception ex)
  {}
}

//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 
/////

public void paint (Graphics g)
{

  synchronized (g)
  {


    // While loading, only a black strip of font height plus 4 pixels along the bottom is drawn,
    // with Loading... centred in it.
    if (loadingFrames > 0 || loading)
    {
      g.setClip (0, screenHeight - font.getHeight () - 4, screenWidth, screenHeight);
      g.setColor (0x0000000);
      g.fillRect (0, screenHeight - font.getHeight () - 4, screenWidth, screenHeight);
      g.setColor (0x0ffffff);
      g.setFont (font);
      g.drawString ("Loading...", centerX ("Loading...") , screenHeight - font.getHeight () - 2 , anchor);
      System.out.println ("print: loading =" + loadingFrames);

      return;
    }

    // A white fill behind the centred image leaves any margin white.
    if (state == 5)
    {
      g.setClip (0, 0, screenWidth, screenHeight);
      g.setColor (0x0ffffff);
      g.fillRect (0, 0, screenWidth, screenHeight);

      g.drawImage (backgroundImage, imageX, imageY, anchor);
    }

    else
      if (state == 6)
      {
        // The menu shows its picture with the selected title outlined and centred at y 60.
        g.setClip (0, 0, screenWidth, screenHeight);

        // draw image
    	g.drawImage (menuImage, imageX, imageY, anchor);
 
        g.setColor (0x0ffffff);
        g.setFont (font);
        drawOutlinedText ( g , AstroConstants.menuTitles[ menuIndex ] , centerX ( AstroConstants.menuTitles[ menuIndex ] ) , 60 , anchor);
    	
	  }

      else
        if (state == 1)
        {
        }

        else
          if (state == 2)
          {
          }

          else
            if (state == 3)
            {
              g.setClip (0, 0, screenWidth, screenHeight);

              // draw image
              g.drawImage (backgroundImage, imageX, imageY, anchor);

              g.setColor (0x0ffffff);
              g.setFont (font);
              drawOutlinedText (g, "(c) Sample Studio", centerX ("(c) Sample Studio") , 89, anchor);
            }

            else
              if (state == 7)
              {

                g.setClip (0, 0, screenWidth, screenHeight);

                //////////////////////////////////////////////////////////////// 

                // draw image
                g.drawImage (backgroundImage, imageX, imageY, anchor);

                ///////////////////////////////////////

                //////////////
                int k = 0;

int x , y;

                // Slot i shows sign (signIndex + i) mod 12; e.g. signIndex 10 puts sign 10 in slot
                // 0, sign 11 in slot 1 and sign 0 in slot 2.
                for (int i = 0; i <= 11; i++)
                {
                  k = signIndex + i;

                  if (k > 11)
                  {
                    k -= 12;
                  }

                  // Each sign is centered horizontally on 87 plus the per-slot wheel and step
                  // offsets. y is 79 plus the offsets plus half the image height.
                  x = 87 + AstroConstants.wheelOffsetX[i]
                  - ( signImages[k].getWidth () >> 1)
                  + AstroConstants.stepX[i];

                  y = 79 + AstroConstants.wheelOffsetY[i]
                  + ( (signImages[k].getHeight () >> 1) ) + AstroConstants.stepY[i];

                  //////////////////////////////////////// 
                  if (selectStage > 1
                      && (i == 5 || i == 6 || i == 7) )
                  {
                    // Once the overlay is up, slots 5, 6 and 7 are not drawn.
                    continue;
                  }

                  //////////////////////////////////////// scroll offset
                  if (scrolling)
                  {
                    // While a step is pending, each slot is drawn shifted by its scroll
                    // offsets.
                    x += AstroConstants.scrollOffsetX[i] ;
                    y += AstroConstants.scrollOffsetY[i];
                  }

                  //////////////////////////////////////// draw sign
                  g.setClip (x, y, signImages[k].getWidth () , signImages[k].getHeight () );
                  g.drawImage (signImages[k],  x, y, anchor);
                }

                //////////////
                if (selectStage > 1)
                {
                  // Overlay: title at y 5, date range at y 65, the select image at (77, 29) and
                  // the small sign at (35, 75).
                  g.setClip (0, 0, screenWidth, screenHeight);
                  g.setColor (0x0ffffff);
                  g.setFont (font);
                  drawOutlinedText (g, "SELECT YOUR SIGN", centerX ("SELECT YOUR SIGN") , 5, anchor);

                  // The AstroConstants months are zero-based Calendar months, hence the + 1; a
                  // sign starting on day 21 of month 2 shows as 21.3.
                  String datePeriod =
                      AstroConstants.zodiacStartDays[signIndex] + "."
                          + (AstroConstants.zodiacStartMonths[signIndex] + 1) + " - "
                          + AstroConstants.zodiacEndDays[signIndex] + "."
                          + (AstroConstants.zodiacEndMonths[signIndex] + 1);

                  drawOutlinedText (g, datePeriod , centerX (datePeriod) , 65, anchor);

                  // selectTimer counts paints, and drawBlinking flips the image every 5 ms of
                  // paint time during them.
                  if (selectTimer < 10)
                  {
                    selectTimer++;
                    drawBlinking (g, selectImage, 77, 29, 5);
                  }

                  else
                  {
                    g.setClip (77, 29, selectImage.getWidth () , selectImage.getHeight () );
                    g.drawImage (selectImage, 77, 29, anchor);
                  }

                  g.setClip (35, 75, smallSignImages[signIndex].getWidth () , smallSignImages[signIndex].getHeight () );
                  g.drawImage (smallSignImages[signIndex], 35, 75, anchor);
                }
              }

              else
                if (state == 8)
                {
                  // The bar is a barHeight strip at barY and the rest is clipped to the area below
                  // it, so the result screen is revealed from the bottom as the bar rises.
                  g.setClip (0, barY, screenWidth, barHeight);
                  g.setColor (barColor);
                  g.fillRect (0, barY, screenWidth, barHeight);

                  g.setClip (0, barY, screenWidth, screenHeight);

                  //////////////////////////////////////////////////////////////// 
                  //////////////////////////////////////////////////////////////// 
                  //////////////////////////////////////////////////////////////// 
                  // draw image
                  g.drawImage (backgroundImage, imageX, imageY, anchor);

                  //////////////
                  g.drawImage (ratingImages[ratingIndex], 10 + barImage.getWidth () - 4, 38, anchor);

                  //////////////
                  g.setFont (font);

                  // Text lines stack from y 8, each one font height plus 1 pixel below the last.
                  for (int i = 0; i < wrappedLines.length; i++)
                  {
                    drawOutlinedText (g, wrappedLines[i], centerX (wrappedLines[i]),
                        8 + i * ( font.getHeight () + 1 ), anchor);
                  }

                  /////////////////////////////////////////////////////// small
                  // sign
                  g.drawImage (smallSignImages[signIndex], 35, 75, anchor);

                  /////////////////////////////////////////////////////// 
                  // bar		 
                  if (barY <= 0)
                  {
                    // Once the bar has arrived the bar image is clipped to its own bounds; before
                    // that the clip below barY stays in force.
                    g.setClip (10, 38, barImage.getWidth () , barImage.getHeight () );
                  }

                  g.drawImage (barImage, 10, 38, anchor);
                  if (barY <= 0)
                  {
                    // The overlay shows only its top ratingIndex * (height / 3) - 20 rows; e.g. a
                    // 90-pixel overlay gives 40 rows at rating 2 and 10 at rating 1.
                    g.setClip (10, 38, barOverlayImage.getWidth () ,
                        ratingIndex * (barOverlayImage.getHeight () / 3) - 20);
                  }

                  /////////////////////////////////////////////////////// 
                  // bar overlay
                  g.drawImage (barOverlayImage, 10, 38, anchor);

                  /////////////////////////////////////////////////////// 
                  if (barY > 0)
                  {
                    // Arrows are drawn only after the bar has reached the top.
                    return;
                  }

                  /////////////////////////////////////////////////////// 
                  g.setClip (1, 1, 21, 21);
                  // arrowsImage is a strip of 21-pixel frames; shifting it left by frame * 21
                  // under a 21-pixel clip shows one frame, frame 0 or 1 for the left arrow and 2
                  // or 3 for the right.
                  int imageOffset =
                      (flicker.getIndex () * 21);
                  g.drawImage (arrowsImage, 1 - imageOffset, 1, anchor);
                  ////////

                  /////////////////////////////////////////////////////// 
                  g.setClip (154, 1, 21, 21);
                  imageOffset =
                      ( (flicker.getIndex () + 2) * 21);
                  g.drawImage (arrowsImage, 154 - imageOffset, 1, anchor);
                }
  }
}

//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 
//////////////////////////////////////////////////////////////////////////// 

protected void keyPressed (int keyCode)
{
  // If getGameAction throws for an unmapped code, action stays 0 and only the key-code switch
  // applies.
  int action = 0;

  try
  {
    action = getGameAction (keyCode);
  }
  catch (Exception exception)
  {}

  // Any press sets anyKeyDown, which state 5 reads.
  anyKeyDown = true;

  switch (action)
  {

    case RIGHT:
      rightKey = true;
      break;

    case LEFT:
      leftKey = true;
      break;

    case FIRE:
      fireKey = true;
      break;

    case UP:
      upKey = true;
      break;

    case DOWN:
      downKey = true;
      break;
  }

  // Key codes are matched apart from game actions, so one numeric key may set both a number flag
  // and a direction flag; this is why run checks pairs such as leftKey or key4.
  switch (keyCode)
  {

    case KEY_NUM1:
      key1 = true;
      break;

    case KEY_NUM9:
      key9 = true;
      break;

    case KEY_NUM2:
      key2 = true;
      break;

    case KEY_NUM7:
      key7 = true;
      break;

    case KEY_NUM8:
      key8 = true;
      break;

    case KEY_NUM3:
      key3 = true;
      break;

    case KEY_NUM5:
      key5 = true;
      break;

    case KEY_NUM4:
      key4 = true;
      break;

    case KEY_NUM6:
      key6 = true;
      break;

    case KEY_NUM0:
      key0 = true;
      break;

    case KEY_STAR:
      starKey = true;
      break;

    case KEY_POUND:
      hashKey = true;
      break;

    case GAME_A:
      gameAKey = true;
      break;

    case GAME_B:
      gameBKey = true;
      break;

    case GAME_C:
      gameCKey = true;
      break;

    case GAME_D:
      gameDKey = true;
      break;

    case -6:
      leftSoftKey = true;
      break;

    case -7:
      rightSoftKey = true;
      break;
  }
}

protected void keyReleased (int keyCode)
{
  int action = 0;

  try
  {
    action = getGameAction (keyCode);
  }
  catch (Exception exception)
  {}

  // Any release clears anyKeyDown, even while another key is still held.
  anyKeyDown = false;

  switch (action)
  {

    case RIGHT:
      rightKey = false;
      break;

    case LEFT:
      leftKey = false;
      break;

    case FIRE:
      fireKey = false;
      break;

    case UP:
      upKey = false;
      break;

    case DOWN:
      downKey = false;
      break;
  }

  switch (keyCode)
  {

    case KEY_NUM1:
      key1 = false;
      break;

    case KEY_NUM9:
      key9 = false;
      break;

    case KEY_NUM2:
      key2 = false;
      break;

    case KEY_NUM7:
      key7 = false;
      break;

    case KEY_NUM8:
      key8 = false;
      break;

    case KEY_NUM3:
      key3 = false;
      break;

    case KEY_NUM5:
      key5 = false;
      break;

    case KEY_NUM4:
      key4 = false;
      break;

    case KEY_NUM6:
      key6 = false;
      break;

    case KEY_NUM0:
      key0 = false;
      break;

    case KEY_STAR:
      starKey = false;
      break;

    case KEY_POUND:
      hashKey = false;
      break;

    case GAME_A:
      gameAKey = false;
      break;

    case GAME_B:
      gameBKey = false;
      break;

    case GAME_C:
      gameCKey = false;
      break;

    case GAME_D:
      gameDKey = false;
      break;

    case -6:
      leftSoftKey = false;
      break;

    case -7:
      rightSoftKey = false;
      break;
  }
}

//////////////////////////////////////////////////////////////////////////// 
/////
/////

protected void clearKeys ()
{
  // Every flag is reset, soft keys and anyKeyDown included; run calls this before acting so one
  // press gives one action.
  key0 = key1 = key2 = key3 = key4 = key5 = key6 = key7 = key8 = key9 = false;

  leftKey = rightKey = upKey = downKey = fireKey = hashKey = starKey = false;

  gameAKey = gameBKey = gameCKey = gameDKey = anyKeyDown = false;

  leftSoftKey = rightSoftKey = false;
}

//////////////////////////////////////////////////////////////////////////// 
/////
/////

// Right soft key leaves the current screen for the given state
private void switchState (int newState)
{
  // Without the right soft key nothing happens, and run goes on handling the current state in the
  // same pass.
  if (rightSoftKey)
  {
    clearKeys ();
    stopThread ();
    setState (newState);
    return;
  }
}

private int centerX (String s)
{
  // e.g. a 176-pixel screen and a 60-pixel string give x 58; a string wider than the screen gives
  // a negative x.
  return ( screenWidth - font.stringWidth (s) ) >> 1;
}

///////////////
private int currentSignIndex ()
{
  // Returns 0 when no sign's range contains today.
  int index = 0;
  Calendar calStart, calEnd;
  // Both bounds below copy calendar, so they differ from today only in day, month and year.
  initToday ();

  for (int i = 0; i <= 11; i++)
  {
    calStart = Calendar.getInstance ();
    calStart.setTime (calendar.getTime () );
    calStart.set (Calendar.DATE, AstroConstants.zodiacStartDays[i]);
    calStart.set (Calendar.MONTH, AstroConstants.zodiacStartMonths[i]);
    calStart.set (Calendar.YEAR, calendar.get (Calendar.YEAR) );

    calEnd = Calendar.getInstance ();
    calEnd.setTime (calendar.getTime () );
    calEnd.set (Calendar.DATE, AstroConstants.zodiacEndDays[i]);
    calEnd.set (Calendar.MONTH, AstroConstants.zodiacEndMonths[i]);
    calEnd.set (Calendar.YEAR, calendar.get (Calendar.YEAR) );

    // Both bounds hold today's time, so the first and the last day match. Sign 9 runs over the new
    // year, so its end is before its start and either bound is enough.
    if (calEnd.before (calStart) ? !calendar.before (calStart) || !calendar.after (calEnd)
        : !calendar.before (calStart) && !calendar.after (calEnd) )
    {
      index = i;
      break;
    }
  }

  return index;
}

/////////////////
private void computeHouses (int chosenCycle)
{
  // dif is the distance between today's sign and the chosen one in either order; today 2 with
  // chosen 5, or the reverse, both give 3.
  int currentCycle = currentSignIndex ();

  //// dif
  int dif = absValue (currentCycle - chosenCycle);

  // houses
  for (int i = 0; i <= 11; i++)
  {
    // houseOffsets[i] is i - dif, or i - dif + 12 when that is negative; e.g. dif 3 gives 0 for
    // house 3 and 9 for house 0. This writes into the shared AstroConstants array.
    if ( (i - dif) >= 0)
    {
      AstroConstants.houseOffsets[i] = i - dif;
    }

    else
    {
      AstroConstants.houseOffsets[i] = ( (i - dif) + 11 ) + 1;
    }

    System.out.println ("HOUSE-" + i + "  val = " + AstroConstants.houseOffsets[i]);
  }
}

private int toRatingIndex (int offset)
{
  // Offsets 0, 2, 4, 8 and 10 give the good image, 3, 6 and 9 fair, and 1, 5, 7 and 11 bad;
  // anything else gives -1, though computeHouses writes only 0 to 11.
  switch (offset)
  {
    case 0:
    case 2:
    case 4:
    case 8:
    case 10:
      return 0;

    case 1:
    case 5:
    case 7:
    case 11:
      return 2;

    case 3:
    case 6:
    case 9:
      return 1;
  }

  return -1;
}

private int absValue (int i)
{
  if (i < 0)
  {
    return - i;
  }

  else
  {
    return i;
  }
}

private void nextHouse ()
{
  // Wraps 11 to 0; houseOffsets must already be filled by computeHouses, as state 7 does before
  // calling this.
  houseIndex++;

  if (houseIndex > 11 || houseIndex < 0)
  {
    houseIndex = 0;
  }

  // Rating and text both follow the new house.
  ratingIndex = toRatingIndex (AstroConstants.houseOffsets[houseIndex]);
  wrapText ();
}

private void previousHouse ()
{
  // Wraps 0 to 11, mirroring nextHouse.
  houseIndex--;

  if (houseIndex < 0 || houseIndex > 11)
  {
    houseIndex = 11;
  }

  ratingIndex = toRatingIndex (AstroConstants.houseOffsets[houseIndex]);
  wrapText ();
}

private void wrapText ()
{
  // Lines may be up to screen width less 42 pixels; the text is the life-area name for houseIndex.
  wrappedLines =
      wrapLines (screenWidth - 42, AstroConstants.lifeAreaNames[houseIndex], font);
}

// Intro animation: scrolls the sign wheel until the selection stage begins
private void stepSignScroll ()
{
  // Intro of two automatic backward steps, one started every 80 ms, after which selectStage
  // exceeds 1 and the overlay is drawn; from signIndex 0 the wheel ends on 10. No step starts
  // while one is pending, which would merge the two.
  if (selectStage > 1 || scrolling)
  {
    return;
  }

  if (System.currentTimeMillis () - lastMoveTime > 80L)
  {
    lastMoveTime = System.currentTimeMillis ();
    prevSign = true;
    startScroll ();
    selectStage++;
  }
}

private void startScroll ()
{
  // The stamp makes updateScroll apply the step 80 ms later; paint draws the slots with scroll
  // offsets meanwhile.
  lastMoveTime = System.currentTimeMillis ();
  scrolling = true;
}

private void updateScroll ()
{
  if (!scrolling)
  {
    return;
  }

  // Called every pass; once 80 ms have passed since startScroll the pending nextSign or prevSign
  // is applied.
  if (System.currentTimeMillis () - lastMoveTime > 80L)
  {
    lastMoveTime = System.currentTimeMillis ();
    scrolling = false;
    applyScrollStep ();
  }
}

private void applyScrollStep ()
{

  // Both flags are consumed; nextSign wraps 11 to 0 and prevSign wraps 0 to 11, so if both were
  // set they would cancel.
  if (nextSign)
  {
    nextSign = false;
    signIndex++;
    if (signIndex > 11)
    {
      signIndex = 0;
    }

  }

  if (prevSign)
  {
    prevSign = false;
    signIndex--;
    if (signIndex < 0)
    {
      signIndex = 11;
    }
  }
}

public void drawBlinking (Graphics g, Image image, int x, int y, int intervalMs)
{
  // A null image draws nothing and leaves the blink phase unchanged.
  if (image == null)
  {
    return;
  }

  // The phase is checked only when paint runs, so it flips at most once per paint.
  if (System.currentTimeMillis () - blinkTime > intervalMs)
  {
    blinkOn = !blinkOn;
    blinkTime = System.currentTimeMillis ();
  }

  if (blinkOn)
  {
    g.setClip (x, y, image.getWidth () , image.getHeight () );
    g.drawImage (image, x, y, anchor);
  }
}

private void loadAssets ()
{
  // Loads run once; later calls return at once and leave signIndex where the user left it.
  if (assetsLoaded)
  {
    return;
  }

  backgroundImage = loadImage ("bg");

  // Large sign images come from s0.png to s11.png, indexed by sign number.
  signImages = new Image[12];
    signImages[0] = loadImage ( "s" + Integer.toString (0) );
    signImages[2] = loadImage ( "s" + Integer.toString (2) );
    signImages[1] = loadImage ( "s" + Integer.toString (1) );
    signImages[9] = loadImage ( "s" + Integer.toString (9) );
    signImages[4] = loadImage ( "s" + Integer.toString (4) );
    signImages[5] = loadImage ( "s" + Integer.toString (5) );
    signImages[3] = loadImage ( "s" + Integer.toString (3) );
    signImages[11] = loadImage ( "s" + Integer.toString (11) );
    signImages[7] = loadImage ( "s" + Integer.toString (7) );
    signImages[8] = loadImage ( "s" + Integer.toString (8) );
    signImages[6] = loadImage ( "s" + Integer.toString (6) );
    signImages[10] = loadImage ( "s" + Integer.toString (10) );
  // signIndex is reset only on this first load.
  signIndex = 0;

  // Small sign images come from sm0.png to sm11.png, indexed the same way.
  smallSignImages = new Image[12];
  smallSignImages[0] = loadImage ( "sm" + Integer.toString (0) );
  smallSignImages[2] = loadImage ( "sm" + Integer.toString (2) );
  smallSignImages[1] = loadImage ( "sm" + Integer.toString (1) );
  smallSignImages[9] = loadImage ( "sm" + Integer.toString (9) );
  smallSignImages[4] = loadImage ( "sm" + Integer.toString (4) );
  smallSignImages[5] = loadImage ( "sm" + Integer.toString (5) );
  smallSignImages[3] = loadImage ( "sm" + Integer.toString (3) );
  smallSignImages[11] = loadImage ( "sm" + Integer.toString (11) );
  smallSignImages[7] = loadImage ( "sm" + Integer.toString (7) );
  smallSignImages[8] = loadImage ( "sm" + Integer.toString (8) );
  smallSignImages[6] = loadImage ( "sm" + Integer.toString (6) );
  smallSignImages[10] = loadImage ( "sm" + Integer.toString (10) );
  
  assetsLoaded = true;
}

// Splits text at spaces into lines no wider than maxWidth;
// the first pass counts the lines, the second fills them
private String[] wrapLines (int maxWidth, String text, Font font)
{
int k, space;
// 32 is the space character, compared against each char.
space = 32;
int countWidth = 0;
int lineCount = 0;
int lineStart = 0;
int lastSpace = 0;

// Width counts every char, spaces included, and a break is decided only at a space. E.g. maxWidth
// 30, 5-pixel chars, aaa bbb ccc: at the second space the width is 40, so aaa is cut at the first
// space; the tail then measures 30, within the limit, giving aaa and bbb ccc.
for (k = 0; k < text.length (); k++)
{
  countWidth = countWidth + font.charWidth (text.charAt (k) );

  if (text.charAt (k) == space)
  {
    if (countWidth > maxWidth )
    {
      System.out.println (text.substring (lineStart, lastSpace) );
      countWidth = 0;
      k = lastSpace + 1;
      lineStart = k;
      lineCount++;
    }

    else
    {
      lastSpace = k;
    }
  }
}

// The tail becomes one line, or two split at lastSpace when too wide, so lineCount matches what
// the second pass writes.
if (countWidth > 0)
{
  if (countWidth > maxWidth)
  {
    System.out.println (text.substring (lineStart, lastSpace) );
    System.out.println (text.substring (lastSpace + 1, text.length () ) );
    lineCount += 2;
  }

  else
  {
    System.out.println (text.substring (lineStart, text.length () ) );
    lineCount++;
  }
}

// Empty text gives a zero-length array.
String[] lines = new String[lineCount];

int lineIndex = 0;
int fillWidth = 0;
lineStart = 0;
lastSpace = 0;

// This pass repeats the first pass's arithmetic step for step so it fills exactly lineCount
// entries; a change to one loop must be made to the other.
for (k = 0; k < text.length (); k++)
{
  fillWidth = fillWidth + font.charWidth (text.charAt (k) );

  if (text.charAt (k) == space)
  {
    if (fillWidth > maxWidth)
    {
      lines[lineIndex] = text.substring (lineStart, lastSpace);
      fillWidth = 0;
      k = lastSpace + 1;
      lineStart = k;
      lineIndex++;
    }

    else
    {
      lastSpace = k;
    }
  }
}

if (fillWidth > 0)
{  
  if (fillWidth > maxWidth)
  {
    // The tail fills the last one or two slots, as counted in the first pass.
    lines[lineCount - 2] = text.substring (lineStart, lastSpace);
    lines[lineCount - 1] = text.substring (lastSpace + 1, text.length () );
  }

  else
  {
    lines[lineCount - 1] = text.substring (lineStart, text.length () );
  }
}

return lines;
}

public void drawOutlinedText (Graphics g, String text, int x, int y, int anchor)
{
  // Four black copies shifted one pixel and a white copy on top give a one-pixel outline; the
  // caller's colour is replaced and the colour is left white.
  g.setFont (font);
  g.setColor (0x000000);
  // left
  g.drawString (text, x - 1, y, anchor);

  // right
  g.drawString (text, x + 1, y, anchor);

  // bottom
  g.drawString (text, x, y + 1, anchor);

  // top
  g.drawString (text, x, y - 1, anchor);

  // center
  g.setColor (0x0ffffff);
  g.drawString (text, x, y, anchor);
}

}
