/*
 * Gives each game screen its size, repaint and key translation through one shared Canvas made by
 * createCanvas. That canvas forwards paint, key and pointer events to whichever screen set stored
 * last. Subclasses must implement paint and override only the input hooks they need.
 */
package com.garmefen.midp.shared;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn on one Canvas that all screens share. The canvas hands its paint, key and pointer
 * events to the screen set on it.
 */
public abstract class GameCanvas implements CommandListener
{
private Canvas canvas;
private boolean visible;

public GameCanvas (Canvas canvas)
{
    this.canvas = canvas;
}

public static Canvas createCanvas ()
{
    return new SharedCanvas();
}

public Canvas getCanvas ()
{
    return canvas;
}

public void setVisible (boolean visible)
{
    this.visible = visible;
    // Showing a screen repaints it at once; hiding it only clears the flag.
    if (visible)
        repaint();
}

public boolean isVisible ()
{
    return visible;
}

public void repaint ()
{
    canvas.repaint();
}

public int getWidth ()
{
    return canvas.getWidth();
}

public int getHeight ()
{
    return canvas.getHeight();
}

/**
 * Translates a key code with Canvas.getGameAction, which returns 0 for keys that have no game
 * action.
 */
public int key2game (int keyCode)
{
    return canvas.getGameAction (keyCode);
}

public void keyPressed (int keyCode)
{
}

public void keyRepeated (int keyCode)
{
}

public void pointerPressed (int x, int y)
{
}

public abstract void paint (Graphics g);

private static final class SharedCanvas extends Canvas implements CanvasInterface
{
    private GameCanvas screen;

    /**
     * Replaces the target of all later events; it must be called before the canvas paints or
     * receives input.
     */
    public void set (GameCanvas screen)
    {
        this.screen = screen;
    }

    public boolean supportCommands ()
    {
        return true;
    }

    protected void paint (Graphics g)
    {
        screen.paint (g);
    }

    protected void keyPressed (int keyCode)
    {
        screen.keyPressed (keyCode);
    }

    protected void keyRepeated (int keyCode)
    {
        screen.keyRepeated (keyCode);
    }

    protected void pointerPressed (int x, int y)
    {
        screen.pointerPressed (x, y);
    }
}

}
