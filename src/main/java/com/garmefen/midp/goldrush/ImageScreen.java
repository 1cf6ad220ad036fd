/*
 * Shows one image centred at the top over a background colour, then hands the MIDlet the screen to
 * go to next on FIRE or GAME_C, a command, or the end of an optional timer. The thread field marks
 * the live timer: a key or command clears it, so a timer that wakes later no longer matches and
 * does not exit a second time.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.shared.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScreen extends GameCanvas implements Runnable
{
private GoldRushMidlet midlet;
private Image image;
private int bgColor;
private GameCanvas next;
private Thread thread;
private long delay;

public ImageScreen (int backgroundColour, Canvas parent, GoldRushMidlet midlet)
{
    super (parent);
    bgColor = backgroundColour;
    this.midlet = midlet;
}

public void init (GameCanvas next, Image image, long delay)
{
    this.next = next;
    this.image = image;
    this.delay = delay;
    // A delay of 0 or less starts no timer, and the screen waits for a key or command.
    if (delay > 0)
    {
        thread = new Thread (this);
        thread.start();
    }
}

public void run()
{
    try
    {
        Thread.sleep (delay);
    }
    catch (InterruptedException ie)
    {
    }
    // Only the most recently started timer, if not cleared, may leave the screen.
    if (thread == Thread.currentThread())
        midlet.notifyScreenExit (next);
}


public void setImage (Image image)
{
    this.image = image;
    repaint();
}

public void commandAction (Command command, Displayable disp)
{
    thread = null;
    midlet.notifyScreenExit (next);
}

public void keyPressed (int keyCode)
{
    switch (key2game (keyCode))
    {
        case Canvas.FIRE:         // game keys that leave the screen
        case Canvas.GAME_C:
            thread = null;
            midlet.notifyScreenExit (next);
            break;
    }
}

public void paint (Graphics g)
{
    // Nothing is painted until an image is set.
    if (image != null)
    {
        g.setColor (bgColor);
        int width = getWidth();
        g.fillRect (0, 0, width, getHeight());   // clear screen before showing image
        if (image != null)
            g.drawImage (image, (width>>1), 0, Graphics.TOP|Graphics.HCENTER);
    }
}

}
