package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API class, which no registry serves: a canvas that fills the whole
 * screen.
 */
public abstract class FullCanvas extends Canvas
{
  protected FullCanvas ()
  {
    setFullScreenMode (true);
  }
}
