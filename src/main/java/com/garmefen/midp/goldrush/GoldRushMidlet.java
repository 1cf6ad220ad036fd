/*
 * Runs the game's life cycle on one shared Canvas whose content show switches between screens.
 * startApp shows a splash ImageScreen and starts run on a loader thread, which loads menu images,
 * waits out img_delay, builds the menu from stored records, then loads game and status images.
 * startGame shows a loading image, and notifyLevel swaps it for the game display; notifyExit and
 * notifyFailed stop play and pass through ImageScreen, whose exit arrives at notifyScreenExit.
 * Clearing loader ends loading early.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.shared.CanvasInterface;
import com.garmefen.midp.shared.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GoldRushMidlet extends MIDlet implements Runnable, GoldRushConstants
{
private GoldRushDisplay display;
private MainMenu menu;

private RecordHandler records;
private Thread loader;
private MediaHandler media;
private ImageScreen imageScreen;
private long imgDelay;

Canvas canvas;
Image[] menuImg;
/**
 * Written by the loader thread and read on the UI thread in notifyLevel.
 */
volatile Image[] gameImg;
volatile Image[] statusImg;

protected void destroyApp (boolean unconditional)
{
    // Clearing loader stops the image loading loop and skips the remaining splash wait in run.
    loader = null;
    if (display != null)
        display.stop();
    if (media != null)
        media.stop();
    if (records != null)
        records.close();
    Display.getDisplay (this).setCurrent (null);
}

protected void pauseApp ()
{
    // nothing to pause
}

void notifyExit (Level level, int score)
{
    display.stop();
    Career career = menu.getCurrent();
    // At level 10 the career has finished: its total enters the score table and the career
    // restarts at level 1 with no score.
    if (career.level == 10)
    {
        Score[] scores = menu.scores;
        menu.score = new Score (career.name, career.score + score);
        // Finds the first entry not above the new total, shifts later entries down one and drops
        // the last; [500, 300, 100] with 300 becomes [500, 300, 300], and a total below every
        // entry is not added.
        for (int i = 0; i < scores.length; i++)
            if (menu.score.score >= scores[i].score)
            {
                if ((i+1) < scores.length)      // not last score in list?
                    System.arraycopy (scores, i, scores, i+1, (scores.length - (i+1)));
                scores[i] = menu.score;
                break;
            }
        records.writeScores (menu.scores, true);
        career.level = 1;
        career.score = 0;
        menu.setMenu (MainMenu.SCORE_MENU, MainMenu.SCORE_SIZE, "- 高分榜 -");
        imageScreen.init (menu, menuImg[5], imgDelay);      // show 'high scores' image on completed 10 levels
    }
    else
    {
        career.score += score;                                      // show 'level completed' image
        career.level++;
        // This image exits to imageScreen itself, which notifyScreenExit turns into starting the
        // career's now-current level.
        imageScreen.init (imageScreen, menuImg[6], imgDelay);
    }
    // Saved after either branch, so both a level bump and a reset are stored.
    records.writeCareers (menu.careers, true);
    show (display, imageScreen);
}

void writeCareers (Career[] careers)
{
    records.writeCareers (careers, true);
}

void notifyFailed()
{
    display.stop();
    imageScreen.init (menu, menuImg[7], imgDelay);
    show (display, imageScreen);
}

protected void startApp() throws MIDletStateChangeException
{   
    // On a resume the menu already exists, so only its canvas is shown again and nothing reloads.
    if (menu != null)
    {
        Display.getDisplay (this).setCurrent (menu.getCanvas());
        return;
    }
    canvas = GameCanvas.createCanvas();
    if (((CanvasInterface)canvas).supportCommands())
        canvas.addCommand (new Command ("返回", Command.BACK, 1));
    imageScreen = new ImageScreen (0, canvas, this);
    show (null, imageScreen);
    Display.getDisplay (this).setCurrent (canvas);
    loader = new Thread (this);
    loader.start();
}

private void show (GameCanvas current, GameCanvas to)
{
    // Hides the old screen, makes the shared canvas delegate painting and, where supported,
    // commands to the new one, then marks it visible.
    if (current != null)
        current.setVisible (false);
    ((CanvasInterface)canvas).set (to);
    if (((CanvasInterface)canvas).supportCommands())
        canvas.setCommandListener (to);
    to.setVisible (true);
}

void startGame (int level)
{
    // Created on the first game and reused after that.
    if (media == null)
    {
        media = new MediaHandler (this, imgDelay);
    }
    media.loadLevel (level);
    // A delay of 0 starts no timer, so the loading image stays until notifyLevel replaces it or a
    // key leaves it.
    imageScreen.init (menu, menuImg[8], 0);
    show (menu, imageScreen);
}

void notifyLevel (Level level)
{
    // Acts only while the loading screen is still showing; a level arriving after the player left
    // it is dropped.
    if (imageScreen.isVisible())
    {
        if (display == null)
        {
            // The game display is created once, with paint_delay from the application properties,
            // 100 by default.
            long paintDelay = parseInt ("paint_delay", 100);
            display = new GoldRushDisplay (canvas, this, gameImg, statusImg, paintDelay);
        }
        if (!display.setLevel (level))
        {
            notifyError ("Error starting game");
            return;
        }
        show (imageScreen, display);
        display.start();
    }
}

void notifyMenuImages()
{
    // Acts only while the splash screen is still showing.
    if (imageScreen.isVisible())
    {                           // load stored scores and careers
                                // and show the main menu
        records = new RecordHandler ("gr18");
        Score[] scores = records.getScores();
        Career[] careers = records.getCareers();
        menu = new MainMenu (canvas, menuImg, 0, this, careers, scores);
        show (imageScreen, menu);
    }
}

void notifyScreenExit (GameCanvas next)
{
        // if next == null, exit midlet
        // if next == image screen, start the game
        //                    at the current level
        // otherwise show the next screen
    if (next == null)
    {
        // destroyApp is called directly because MIDP does not call it when the MIDlet itself calls
        // notifyDestroyed.
        destroyApp (false);
        notifyDestroyed();
    }
    else if (imageScreen == next)
        startGame (menu.getCurrent().level);
    else
        show (imageScreen, next);
}

int parseInt (String key, int defaultVal)
{
    // Reads an application property; a missing or non-numeric value gives defaultVal, as with 4000
    // for img_delay in run.
    String value = getAppProperty (key);
    if (value != null)
        try
        {
            return Integer.parseInt (value);
        }
        catch (NumberFormatException nfe)
        {
        }
    return defaultVal;
}

void notifyError (String message)
{
    System.out.println ("error: " + message);
    destroyApp (false);
    notifyDestroyed();
}

public void run()
{
    long startTime = System.currentTimeMillis();
    StringBuffer buf = new StringBuffer();
    Image[] menuImages = new Image[11];
    buf.append ("/com/garmefen/midp/goldrush/");
    buf.append ("img/menu/");
    buf.append ("i");
    buf.append (0);
    buf.append (".png");
    
    // Any exception while loading ends run silently, so image arrays after the failing one stay
    // unassigned.
    try
    {
        menuImages[0] = Image.createImage (buf.toString());
        // The splash image is shown as soon as it loads, while the other images are still loading.
        if (imageScreen.isVisible())
            imageScreen.setImage (menuImages[0]);
    
        loadImages (menuImages, 1, "img/menu/", buf);
        menuImg = menuImages;
        // get desired image delay and wait the remainder of the time remaining
        imgDelay = parseInt ("img_delay", 4000);
        try
        {
            // Only the rest of the delay is slept: with img_delay 4000 and 1500 ms spent loading,
            // it sleeps 2500 ms; it skips the sleep if loading took longer or loader was cleared.
            long time = imgDelay - (System.currentTimeMillis() - startTime);
            if (loader != null && time > 0)
                Thread.sleep (time);
        }
        catch (InterruptedException ie)
        {
        }
        // The menu appears before game and status images load, and those keep loading on this
        // thread.
        notifyMenuImages();
        Image[] images = new Image[100];
        loadImages (images, 0, "img/game/", buf);
        gameImg = images;
        images = new Image[16];
        loadImages (images, 0, "img/status/", buf);
        statusImg = images;
        loader = null;
    }
    catch (Exception ex)
    {
    }
}

private void loadImages (Image[] images, int start, String type, StringBuffer buf) throws Exception
{
    // Builds paths such as /com/garmefen/midp/goldrush/img/game/i7.png. The loop stops early
    // once loader is cleared.
    for (int i = start; loader != null && i < images.length; i++)
    {                   // loads and stores all images
        buf.delete (0, buf.length());
        buf.append ("/com/garmefen/midp/goldrush/");
        buf.append (type);
        buf.append ("i");
        buf.append (i);
        buf.append (".png");
        images[i] = Image.createImage (buf.toString());
    }
}

}
