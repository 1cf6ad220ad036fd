/*
 * Boots GoldRushMidlet once per JVM in MicroEmulator's headless runner with an in-memory record
 * store. It then gives tests key presses that wait for the event thread, the screen on the canvas,
 * and reflective reads of private fields. start must run first because press and screen use its
 * midlet.
 */
package com.garmefen.midp.goldrush;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The real MIDlet, started once per JVM in MicroEmulator's headless phone, and the keys of its
 * default device.
 */
final class Phone {
  /**
   * Negative codes are the arrow and fire keys; GAME_A and GAME_C are the digit keys '1' and '7'.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_A = '1', GAME_C = '7';
  static GoldRushMidlet midlet;

  /** Starts the MIDlet and waits for the menu and the game images. */
  static synchronized GoldRushMidlet start() throws Exception {
    // The null check under synchronized keeps a second caller from starting another emulator.
    if (midlet == null) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        GoldRushMidlet.class.getName()});
      midlet = (GoldRushMidlet)MIDletBridge.getMIDletAccess().midlet;
      waitFor(MainMenu.class);
      // statusImg loads after the menu appears, so this waits up to 10 seconds for it.
      for (int i = 0; i < 200 && midlet.statusImg == null; i++) Thread.sleep(50);
    }
    return midlet;
  }

  /** Presses a key and waits until the phone's event thread has handled it. */
  static void press(int keyCode, int times) throws InterruptedException {
    for (int i = 0; i < times; i++) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
      final boolean[] done = new boolean[1];
      // callSerially queues behind the key event, so once this runs the key has been handled; the
      // wait gives up after about one second.
      Display.getDisplay(midlet).callSerially(new Runnable() {
        public void run() {
          done[0] = true;
        }
      });
      for (int j = 0; j < 100 && !done[0]; j++) Thread.sleep(10);
    }
  }

  static void press(int keyCode) throws InterruptedException {
    press(keyCode, 1);
  }

  /** The screen set on the shared canvas. */
  static Object screen() {
    return get(midlet.canvas, "screen");
  }

  static Object waitFor(Class screenClass) throws InterruptedException {
    // Polls up to 20 seconds, then returns whatever screen is showing so the caller's assert
    // reports the mismatch.
    for (int i = 0; i < 400 && !screenClass.isInstance(screen()); i++) Thread.sleep(50);
    return screen();
  }

  static Object get(Object o, String name) {
    // Walks up the superclasses so inherited private fields are found too.
    for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    throw new RuntimeException("no field " + name);
  }

  static int getInt(Object o, String name) {
    return ((Integer)get(o, name)).intValue();
  }
}
