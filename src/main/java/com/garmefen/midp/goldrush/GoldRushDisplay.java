/*
 * Runs one level: setLevel loads the field, counts gold and groups water, then start launches a
 * thread that calls tick every paintDelay ms until stop clears the thread field. Each tick redraws
 * the cells the sprites covered, advances dynamite, moves the player through its states, floods
 * every WATER_TICKS ticks, scrolls one block toward the player and paints into offImg. Key,
 * pointer and command events only store a game action, which the next idle tick takes; win and
 * loss are reported to the midlet. setLevel must come before start, since tick reads the state it
 * sets.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.midp.bigblocks.FieldDisplay;
import com.garmefen.midp.shared.GameCanvas;
import com.garmefen.shared.ui.Connection;
import com.garmefen.shared.ui.Dimension;
import com.garmefen.shared.ui.Location;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen. A game thread plays the level one tick every paintDelay ms and draws into an
 * off-screen image, which paint only copies to the screen.
 */
public final class GoldRushDisplay extends GameCanvas implements Runnable, GoldRushConstants {
  /* Steps and game actions by direction. */
  static final int[] DX = {
    -1, 0, 0, 1
  };
  static final int[] DY = {
    0, 1, -1, 0
  };
  static final int[] KEYS = {
    Canvas.LEFT, Canvas.DOWN, Canvas.UP, Canvas.RIGHT
  };
  static final int FUSE_TICKS = 20;
  /**
   * Water spreads only on ticks divisible by this, e.g. ticks 5, 10 and 15.
   */
  static final int WATER_TICKS = 5;
  static final int LOST_TICKS = 10;
  private GoldRushMidlet midlet;
  private long paintDelay;
  private Thread thread;
  private Image offImg;
  private Graphics og;
  FieldDisplay fieldDisplay;
  StatusBar statusBar;
  Player player;
  Level level;
  /**
   * One WaterField per group of touching water cells; flood grows them and burn removes cells hit
   * by a blast.
   */
  Vector waterFields = new Vector();
  /* Burning dynamite, then its explosion. */
  Location dynamiteLoc;
  /**
   * Counted down by burn only while dynamiteLoc is set and no explosion is running.
   */
  int fuse;
  Explosion explosion;
  private Location cartTarget;
  /* Gold cells not taken yet. */
  int gold;
  int ticks;
  private int lostTicks;
  /* Game action waiting for an idle player, 0 for none. */
  int action;

  public GoldRushDisplay(Canvas canvas, GoldRushMidlet midlet, Image[] gameImg,
    Image[] statusImg, long paintDelay) {
    super(canvas);
    this.midlet = midlet;
    this.paintDelay = paintDelay;
    fieldDisplay = new FieldDisplay(gameImg);
    statusBar = new StatusBar(statusImg);
    offImg = Image.createImage(getWidth(), getHeight());
    og = offImg.getGraphics();
  }

  /**
   * False when the player's start cell lies outside the field.
   */
  public boolean setLevel(Level level) {
    BlockField field = level.field;
    // A start equal to the cell count lies past the last cell, e.g. start 2 in a 2 by 1 field.
    int size = field.width * field.height;
    if (level.start < 0 || level.start >= size) return false;
    this.level = level;
    int width = getWidth();
    int height = getHeight() - StatusBar.BAR_HEIGHT;
    // Only whole blocks that fit are shown, e.g. 240 pixels at 16 per block gives 15 columns, or
    // fewer for a narrower field.
    int columns = Math.min(field.width, width / field.blockWidth);
    int rows = Math.min(field.height, height / field.blockHeight);
    og.setClip(0, 0, width, getHeight());
    // The x offset centres the blocks: 10 columns of 16 pixels on a 240-pixel screen start at (240
    // - 160) / 2 = 40.
    fieldDisplay.init(field, (width - columns * field.blockWidth) >> 1, 0, columns, rows,
      offImg, og);
    fieldDisplay.paintBackground(0);
    gold = 0;
    waterFields.removeAllElements();
    for (int i = 0; i < size; i++) {
      int value = field.field[i];
      if (value == GOLD) {
        gold++;
      } else if (isWater(value)) {
        // Water joins the first field it touches, or starts a new one.
        WaterItem item = new WaterItem(new Location(i % field.width, i / field.width, i), value);
        int j = 0;
        while (j < waterFields.size() && !((WaterField)waterFields.elementAt(j)).add(item)) j++;
        if (j == waterFields.size()) waterFields.addElement(new WaterField(item));
      }
    }
    statusBar.init(level.hack, level.dynamite, gold,
      new Dimension(0, height, width, StatusBar.BAR_HEIGHT));
    // The start index splits into column and row, e.g. 17 in a 16-wide field is (1, 1).
    player = new Player(new Location(level.start % field.width, level.start / field.width,
      level.start), EAST, Player.PLAYER_REST, 0, STANDING[EAST]);
    dynamiteLoc = null;
    explosion = null;
    ticks = 0;
    lostTicks = 0;
    action = 0;
    return true;
  }

  public void start() {
    thread = new Thread(this);
    thread.start();
  }

  public void stop() {
    // Clearing the field ends run's loop after its current tick and sleep; the thread is not
    // interrupted.
    thread = null;
  }

  public void run() {
    Thread me = Thread.currentThread();
    while (thread == me) {
      tick();
      try {
        Thread.sleep(paintDelay);
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * One step of the game, then the drawing. Returns early once the midlet has been told that the
   * level is won or lost.
   */
  void tick() {
    // Cells that the sprites covered are drawn anew.
    fieldDisplay.set(player.loc);
    fieldDisplay.set(player.prevLoc);
    if (dynamiteLoc != null) fieldDisplay.set(dynamiteLoc);
    for (int i = 0; explosion != null && i < explosion.size; i++) {
      fieldDisplay.set(explosion.buf[i].loc);
    }
    ticks++;
    burn();
    switch (player.state) {
      case Player.PLAYER_EXPLODED:
      case Player.PLAYER_DROWNED:
        // On the LOST_TICKS-th lost tick the level fails, and tick returns before drawing.
        if (++lostTicks == LOST_TICKS) {
          midlet.notifyFailed();
          return;
        }
        break;
      case Player.PLAYER_WALK_BETWEEN:
        // The half-block offset set by act is dropped here, so a walk lasts two ticks: the step
        // and the arrival.
        player.xOffset = 0;
        player.yOffset = 0;
        player.state = Player.PLAYER_WALK;
        player.image = STANDING[player.dir];
        if (arrive()) return;
        break;
      case Player.PLAYER_CART:
        // The ride takes one tick; the old cell is kept in prevLoc so the next tick redraws it.
        player.prevLoc.set(player.loc.x, player.loc.y, player.loc.index);
        player.loc.set(cartTarget.x, cartTarget.y, cartTarget.index);
        player.image = STANDING[player.dir];
        player.state = Player.PLAYER_REST;
        break;
      case Player.PLAYER_HACK:
        // One frame per tick; the cell ahead changes only after the last frame, and one pick is
        // spent then.
        player.image = player.imageArray[player.pos++];
        if (player.pos == player.imageArray.length) {
          int x = player.loc.x + DX[player.dir];
          int y = player.loc.y + DY[player.dir];
          fieldDisplay.set(Explosion.getExplImage(fieldDisplay.getValue(x, y), x, y, 0, null, 1),
            x, y, y * level.field.width + x);
          statusBar.notifyHack();
          player.state = Player.PLAYER_REST;
        }
        break;
      default:
        // REST, WALK or a rest animation: the player is idle.
        if (action != 0) {
          int a = action;
          action = 0;
          player.restore();
          if (act(a)) return;
        } else if (player.state == Player.PLAYER_WALK) {
          player.state = Player.PLAYER_REST;
        } else {
          player.handleRest();
        }
    }
    // Flooding after the move means that water reaching the cell the player has just entered still
    // drowns them.
    if (ticks % WATER_TICKS == 0) flood();
    // The window moves a step toward keeping the player in its middle.
    Dimension view = fieldDisplay.blockDim;
    // The wanted left edge centres the player, e.g. column 20 in a 15-column window wants 13, so a
    // window at 10 moves to 11 this tick.
    int x = player.loc.x - (view.width >> 1);
    int y = player.loc.y - (view.height >> 1);
    if (x != view.x) fieldDisplay.scrollX(x > view.x ? view.x + 1 : view.x - 1);
    if (y != view.y) fieldDisplay.scrollY(y > view.y ? view.y + 1 : view.y - 1);
    view = fieldDisplay.displayDim;
    og.setClip(view.x, view.y, view.width, view.height);
    fieldDisplay.paint();
    if (explosion != null) {
      for (int i = 0; i < explosion.size; i++) {
        Location loc = explosion.buf[i].loc;
        fieldDisplay.paintBlock(Explosion.imgArray[explosion.pos], loc.x, loc.y, loc.index, 0, 0);
      }
    } else if (dynamiteLoc != null) {
      fieldDisplay.paintBlock(FUSE, dynamiteLoc.x, dynamiteLoc.y, dynamiteLoc.index, 0, 0);
    }
    fieldDisplay.paintBlock(player.image, player.loc.x, player.loc.y, player.loc.index,
      player.xOffset, player.yOffset);
    if (statusBar.invalid) {
      og.setClip(0, 0, getWidth(), getHeight());
      statusBar.paint(og);
    }
    repaint();
  }

  /**
   * Carries out a game action of an idle player. True when the player gave up.
   */
  private boolean act(int gameAction) {
    int x = player.loc.x + DX[player.dir];
    int y = player.loc.y + DY[player.dir];
    int value = fieldDisplay.getValue(x, y);
    switch (gameAction) {
      case Canvas.FIRE:
        // A hack needs a pick and a facing cell that exists, cannot be entered, is not water and
        // has a hack result other than -1.
        if (statusBar.hack > 0 && value != -1 && !isWalkable(value) && !isWater(value)
          && Explosion.getExplImage(value, x, y, 0, null, 1) != -1) {
          player.setHack();
        }
        break;
      case Canvas.GAME_A:
        // Only one charge can burn at a time; it is laid on a copy of the player's cell, so later
        // moves leave it behind.
        if (statusBar.dynamite > 0 && dynamiteLoc == null) {
          statusBar.notifyDynamite();
          dynamiteLoc = new Location(player.loc.x, player.loc.y, player.loc.index);
          fuse = FUSE_TICKS;
        }
        break;
      case Canvas.GAME_C:
        midlet.notifyFailed();
        return true;
      default:
        // A direction key turns the player even when the step is blocked; other actions do
        // nothing.
        for (int dir = 0; dir < KEYS.length; dir++) {
          if (KEYS[dir] == gameAction) {
            player.dir = dir;
            player.image = STANDING[dir];
            x = player.loc.x + DX[dir];
            y = player.loc.y + DY[dir];
            // The value -1 and any value outside isWalkable block the step; with 16-pixel blocks,
            // a step east starts at xOffset -8.
            if (isWalkable(fieldDisplay.getValue(x, y))) {
              // Drawn half a block back toward the old cell until the next tick.
              player.setWalk(dir, x, y, y * level.field.width + x,
                -DX[dir] * (level.field.blockWidth >> 1), -DY[dir] * (level.field.blockHeight >> 1));
              player.image = WALKING[dir];
            }
          }
        }
    }
    return false;
  }

  /**
   * The end of a walk: items are taken, then a cart starts, then the win. True when the level is
   * won.
   */
  private boolean arrive() {
    Location loc = player.loc;
    int value = fieldDisplay.getValue(loc.x, loc.y);
    if (value == GOLD) {
      statusBar.addScore();
      gold--;
      fieldDisplay.set(EMPTY, loc);
    } else if ((value == PICKS && statusBar.addPick())
      || (value == DYNAMITE && statusBar.addDynamite())) {
      // Picks and dynamite stay on the floor when the bar refuses them, e.g. when the bar is
      // already full.
      fieldDisplay.set(EMPTY, loc);
    }
    // The first connection whose start is this cell, or whose target is this cell on a two-way
    // link, wins; the ride goes to its other end.
    for (int i = 0; i < level.connections.length; i++) {
      Connection c = level.connections[i];
      if (c.start.index == loc.index || (c.twoWay && c.target.index == loc.index)) {
        cartTarget = (c.start.index == loc.index) ? c.target : c.start;
        player.state = Player.PLAYER_CART;
        player.image = IN_CART;
        break;
      }
    }
    // Checked after the cart test, so taking the last gold wins even on a cart cell.
    if (gold == 0) {
      midlet.notifyExit(level, statusBar.score);
      return true;
    }
    return false;
  }

  /**
   * Dynamite burns for FUSE_TICKS, then its explosion shows frames 1 to 4 over every cell within
   * two steps and leaves each cell its result.
   */
  private void burn() {
    if (explosion != null) {
      if (++explosion.pos == Explosion.imgArray.length) {
        for (int i = 0; i < explosion.size; i++) {
          ExplItem item = explosion.buf[i];
          if (item.image != -1) {
            // Blasted water first leaves its WaterField so that flood stops growing from it; the
            // loop with the empty body stops at the field that held the index.
            if (isWater(fieldDisplay.getValue(item.loc.x, item.loc.y))) {
              for (int j = 0; j < waterFields.size()
                && !((WaterField)waterFields.elementAt(j)).removeItem(item.loc.index); j++);
            }
            fieldDisplay.set(item.image, item.loc);
          }
        }
        explosion = null;
        dynamiteLoc = null;
      }
    } else if (dynamiteLoc != null && --fuse == 0) {
      explosion = new Explosion();
      explosion.pos = 1;
      // The 5 by 5 square is cut down to the cells at most two steps away: 1 + 3 + 5 + 3 + 1 = 13
      // cells when all of them lie in the field.
      for (int dy = -2; dy <= 2; dy++) {
        for (int dx = -2; dx <= 2; dx++) {
          int steps = Math.abs(dx) + Math.abs(dy);
          int x = dynamiteLoc.x + dx;
          int y = dynamiteLoc.y + dy;
          int value = fieldDisplay.getValue(x, y);
          if (steps <= 2 && value != -1) {
            int index = y * level.field.width + x;
            explosion.buf[explosion.size] = new ExplItem(new Location(x, y, index),
              Explosion.getExplImage(value, x, y, explosion.size, explosion, steps < 2 ? 0 : 2));
            explosion.size++;
            if (index == player.loc.index) explosion.player = true;
          }
        }
      }
      if (explosion.player) kill(Player.PLAYER_EXPLODED, EXPLODED);
    }
  }

  /**
   * Each water field spreads from its current item into the first empty neighbour, moves current
   * on and turns its images.
   */
  private void flood() {
    // Walks backwards so that removing element i does not skip a field.
    for (int i = waterFields.size(); i-- > 0;) {
      WaterField wf = (WaterField)waterFields.elementAt(i);
      if (!wf.invalid) {
        WaterItem item = wf.current;
        // At most four directions are tried, and only the first EMPTY neighbour is wetted, so each
        // field gains one cell per flood.
        for (int n = 0; n < WaterItem.dir.length; n++) {
          int dir = item.getNextDir();
          int x = item.loc.x + DX[dir];
          int y = item.loc.y + DY[dir];
          if (fieldDisplay.getValue(x, y) == EMPTY) {
            WaterItem wet = new WaterItem(new Location(x, y, y * level.field.width + x),
              wf.newImage());
            wf.addExpanded(wet);
            fieldDisplay.set(wet.image, wet.loc);
            if (wet.loc.index == player.loc.index) kill(Player.PLAYER_DROWNED, DROWNED);
            break;
          }
        }
        wf.current = (item.next != null) ? item.next : wf.first;
        for (WaterItem wi = wf.first; wi != null; wi = wi.next) {
          wi.image = wf.nextImage(wi.image);
          fieldDisplay.set(wi.image, wi.loc);
        }
      }
      if (wf.invalid) waterFields.removeElementAt(i);
    }
  }

  private void kill(int state, int image) {
    player.state = state;
    player.image = image;
    player.xOffset = 0;
    player.yOffset = 0;
  }

  private static boolean isWalkable(int value) {
    return value == EMPTY || value == PICKS || value == DYNAMITE || value == GOLD || value == CART;
  }

  private static boolean isWater(int value) {
    return value >= WATER_FIRST && value <= WATER_LAST;
  }

  /**
   * Any key replaces the queued action; keys with no game action give 0, which cancels it.
   */
  public void keyPressed(int keyCode) {
    action = key2game(keyCode);
  }

  public void keyRepeated(int keyCode) {
    int gameAction = key2game(keyCode);
    for (int dir = 0; dir < KEYS.length; dir++) {
      if (KEYS[dir] == gameAction) action = gameAction;
    }
  }

  /**
   * A tap on the status bar hacks or lights dynamite; one on a cell next to the player acts as
   * the direction key toward it.
   */
  public void pointerPressed(int x, int y) {
    if (statusBar.insideHack(x, y)) {
      action = Canvas.FIRE;
    } else if (statusBar.insideDynamite(x, y)) {
      action = Canvas.GAME_A;
    } else {
      // Only a tap on a cell bordering the player's cell sets a direction; other taps leave action
      // unchanged.
      int column = fieldDisplay.getColumn(x);
      int row = fieldDisplay.getRow(y);
      for (int dir = 0; dir < KEYS.length; dir++) {
        if (column == player.loc.x + DX[dir] && row == player.loc.y + DY[dir]) action = KEYS[dir];
      }
    }
  }

  public void commandAction(Command command, Displayable displayable) {
    action = Canvas.GAME_C;
  }

  public void paint(Graphics g) {
    g.drawImage(offImg, 0, 0, Graphics.TOP | Graphics.LEFT);
  }
}
