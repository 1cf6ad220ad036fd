/*
 * Drives the game screen without its thread: game builds a level from strings, keys are fed
 * through keyPressed, and tick is called by hand, so every assertion checks the state after an
 * exact number of ticks. Tile characters map to field bytes by their position in TILE_CHARS and
 * TILES, with '@' marking an empty start cell.
 */
package com.garmefen.midp.goldrush;

import static org.junit.Assert.*;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.midp.bigblocks.FieldDisplay;
import com.garmefen.shared.ui.Connection;
import com.garmefen.shared.ui.Location;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game screen's rules, on small levels played tick by tick.
 */
public class GameRulesTest implements GoldRushConstants {
  static final String TILE_CHARS = "#.GPDRW~CK@";
  /**
   * Paired by position with TILE_CHARS, e.g. 'G' at index 2 gives GOLD, while '#' gives 0, which
   * the constants treat as earth.
   */
  static final int[] TILES = {0, EMPTY, GOLD, PICKS, DYNAMITE, 28, 29, WATER_FIRST, 96, CART, EMPTY};
  static GoldRushMidlet midlet;

  @BeforeClass
  public static void start() throws Exception {
    midlet = Phone.start();
  }

  /** A level from rows of TILE_CHARS; '@' is the player's start. Gold left over keeps it going. */
  static GoldRushDisplay game(int hack, int dynamite, Connection[] connections, String[] rows) {
    // Every row must be as long as the first; without an '@' the start stays 0.
    int width = rows[0].length();
    byte[] tiles = new byte[width * rows.length];
    int start = 0;
    for (int i = 0; i < tiles.length; i++) {
      char c = rows[i / width].charAt(i % width);
      tiles[i] = (byte)TILES[TILE_CHARS.indexOf(c)];
      if (c == '@') start = i;
    }
    GoldRushDisplay game = new GoldRushDisplay(midlet.canvas, midlet, midlet.gameImg,
      midlet.statusImg, 100);
    assertTrue(game.setLevel(new Level(1, new BlockField(tiles, width, rows.length, 16, 16),
      connections, start, hack, dynamite)));
    return game;
  }

  static GoldRushDisplay game(int hack, int dynamite, String[] rows) {
    return game(hack, dynamite, new Connection[0], rows);
  }

  /** Presses a key, then plays some ticks. */
  static void key(GoldRushDisplay game, int keyCode, int ticks) {
    game.keyPressed(keyCode);
    ticks(game, ticks);
  }

  static void ticks(GoldRushDisplay game, int ticks) {
    for (int i = 0; i < ticks; i++) game.tick();
  }

  @Test
  public void aStartOutsideTheFieldIsRefused() {
    GoldRushDisplay game = game(0, 0, new String[] {"@."});
    BlockField field = game.level.field;
    // Start index 2 equals the cell count of a 2 by 1 field.
    assertFalse(game.setLevel(new Level(1, field, new Connection[0], 2, 0, 0)));
  }

  @Test
  public void hackingNeedsPicksAndBreaksRockInStages() {
    GoldRushDisplay game = game(0, 0, new String[] {"W@RCG"});
    // Without picks FIRE is ignored, even though six ticks would otherwise finish a hack.
    key(game, Phone.FIRE, 6);
    assertEquals("no picks, no hack", 28, game.fieldDisplay.getValue(2, 0));
    game = game(5, 0, new String[] {"W@RCG"});
    int[] stages = {27, 26, EMPTY};
    for (int i = 0; i < stages.length; i++) {
      // Five ticks after the key the hack is still animating; the sixth tick applies it, taking 28
      // to 27, then 26, then EMPTY.
      key(game, Phone.FIRE, 5);
      assertEquals(Player.PLAYER_HACK, game.player.state);
      game.tick();
      assertEquals(stages[i], game.fieldDisplay.getValue(2, 0));
      assertEquals(Player.PLAYER_REST, game.player.state);
    }
    key(game, Phone.RIGHT, 2);
    key(game, Phone.FIRE, 6);
    assertEquals("a crate holds picks", PICKS, game.fieldDisplay.getValue(3, 0));
    key(game, Phone.LEFT, 2);
    // The first LEFT walks back to x 1; the second only turns the player toward the wall, which
    // blocks the step.
    key(game, Phone.LEFT, 1);
    key(game, Phone.FIRE, 6);
    assertEquals("a wall stays", 29, game.fieldDisplay.getValue(0, 0));
    // Five picks, minus three rock hacks and one crate hack, leave one; the wall hack spent none.
    assertEquals(1, game.statusBar.hack);
  }

  @Test
  public void walkingTakesGoldAndTheItemsTheBarHasRoomFor() {
    GoldRushDisplay game = game(30, 0, new String[] {"@GPDG"});
    // One tick in, the player is between cells, drawn half a 16-pixel block back.
    key(game, Phone.RIGHT, 1);
    assertEquals(Player.PLAYER_WALK_BETWEEN, game.player.state);
    assertEquals(-8, game.player.xOffset);
    game.tick();
    assertEquals(0, game.player.xOffset);
    assertEquals(10, game.statusBar.score);
    assertEquals(EMPTY, game.fieldDisplay.getValue(1, 0));
    key(game, Phone.RIGHT, 2);
    // Thirty picks fill the bar, so the pick is refused and stays on the floor.
    assertEquals("full of picks", PICKS, game.fieldDisplay.getValue(2, 0));
    key(game, Phone.RIGHT, 2);
    assertEquals(EMPTY, game.fieldDisplay.getValue(3, 0));
    assertEquals(1, game.statusBar.dynamite);
    assertEquals(1, game.gold);
  }

  @Test
  public void dynamiteExplodesByModeAndReachesThePlayer() {
    GoldRushDisplay game = game(0, 1, new String[] {
      "####G",
      "#RRR#",
      "~R@RR",
      "#RRR#",
      "##W##"});
    WaterField water = (WaterField)game.waterFields.elementAt(0);
    // The placing tick plus 19 countdown ticks leave the fuse at 1.
    key(game, Phone.GAME_A, 20);
    assertNull(game.explosion);
    game.tick();
    // The 21st tick sets the charge off over the 13-cell diamond, with the player's centre cell
    // among them.
    assertEquals(13, game.explosion.size);
    assertEquals(Player.PLAYER_EXPLODED, game.player.state);
    ticks(game, 4);
    assertNull(game.explosion);
    assertEquals("one step", EMPTY, game.fieldDisplay.getValue(2, 1));
    assertEquals("two steps", 26, game.fieldDisplay.getValue(3, 1));
    assertEquals(26, game.fieldDisplay.getValue(4, 2));
    assertEquals("a wall stays", 29, game.fieldDisplay.getValue(2, 4));
    // Cell (1, 4) is three steps away and keeps its earth value 0.
    assertEquals("out of reach", 0, game.fieldDisplay.getValue(1, 4));
    assertEquals(EMPTY, game.fieldDisplay.getValue(0, 2));
    assertNull("water taken out of its field", water.first);

    game = game(0, 1, new String[] {"@....G"});
    key(game, Phone.GAME_A, 1);
    key(game, Phone.GAME_A, 1);
    assertEquals("one at a time", 0, game.statusBar.dynamite);
    for (int i = 0; i < 3; i++) key(game, Phone.RIGHT, 2);
    // Three walks leave the player three steps from the charge, outside its reach.
    ticks(game, 20);
    assertEquals(Player.PLAYER_REST, game.player.state);
  }

  @Test
  public void waterSpreadsIntoTheTunnelAndDrowns() {
    GoldRushDisplay game = game(0, 0, new String[] {"~..@G"});
    // Floods come on ticks 5, 10, 15 and 20; after four ticks the tunnel is still dry.
    ticks(game, 4);
    assertEquals(EMPTY, game.fieldDisplay.getValue(1, 0));
    game.tick();
    assertTrue(game.fieldDisplay.getValue(1, 0) >= WATER_FIRST);
    ticks(game, 15);
    assertTrue(game.fieldDisplay.getValue(2, 0) >= WATER_FIRST);
    assertEquals(Player.PLAYER_DROWNED, game.player.state);
  }

  @Test
  public void cartsRideAlongTheirConnections() {
    GoldRushDisplay game = game(0, 0, new Connection[] {
      new Connection(new Location(1, 0, 1), new Location(3, 0, 3), true),
      new Connection(new Location(1, 1, 6), new Location(3, 1, 8), false)}, new String[] {
      "@K.KG",
      ".K.K#"});
    // Walking onto the cart at index 1 starts a ride; the next tick lands on index 3.
    key(game, Phone.RIGHT, 2);
    assertEquals(Player.PLAYER_CART, game.player.state);
    game.tick();
    assertEquals(3, game.player.loc.index);
    // Each key gets three ticks: the step, the arrival and the rest. Stepping back onto index 3
    // rides to 1 over the two-way link.
    key(game, Phone.LEFT, 3);
    key(game, Phone.RIGHT, 3);
    assertEquals("both ways", 1, game.player.loc.index);
    key(game, Phone.DOWN, 3);
    assertEquals(8, game.player.loc.index);
    // Index 6 rides one way to 8; returning to 8 from 7 starts no ride.
    key(game, Phone.LEFT, 3);
    key(game, Phone.RIGHT, 3);
    assertEquals("one way", 8, game.player.loc.index);
  }

  @Test
  public void tapsActAsKeysAndIdlingAnimates() {
    GoldRushDisplay game = game(5, 1, new String[] {"@.#G"});
    int y = game.getHeight() - 16;
    // A point 24 pixels right of the field's edge lies in column 1 with 16-pixel blocks, beside
    // the player.
    game.pointerPressed(game.fieldDisplay.displayDim.x + 24, 8);
    ticks(game, 2);
    assertEquals(1, game.player.loc.x);
    game.pointerPressed(130, y);
    ticks(game, 6);
    assertEquals(EMPTY, game.fieldDisplay.getValue(2, 0));
    ticks(game, 22);
    assertEquals(Player.PLAYER_WAVE, game.player.state);
    key(game, Phone.LEFT, 1);
    assertEquals(Player.PLAYER_WALK_BETWEEN, game.player.state);
    game.tick();
    game.pointerPressed(70, y);
    game.tick();
    assertNotNull(game.dynamiteLoc);
  }

  /** Scrolling two blocks at once draws both uncovered columns, then both uncovered rows. */
  @Test
  public void scrollingSeveralBlocksDrawsAllUncoveredCells() {
    // The field is two blocks wider and taller than the screen shows; the visible part is floor,
    // and the extra columns and rows are gold.
    int columns = midlet.canvas.getWidth() / 16;
    int rows = (midlet.canvas.getHeight() - StatusBar.BAR_HEIGHT) / 16;
    String[] field = new String[rows + 2];
    for (int y = 0; y < field.length; y++) {
      StringBuffer row = new StringBuffer();
      for (int x = 0; x < columns + 2; x++) {
        row.append(x + y == 0 ? '@' : x < columns && y < rows ? '.' : 'G');
      }
      field[y] = row.toString();
    }
    GoldRushDisplay game = game(0, 0, field);
    game.tick();
    FieldDisplay view = game.fieldDisplay;
    int[] gold = new int[1], pixel = new int[1];
    // The gold image's top-left pixel is the reference colour for the block centres sampled below,
    // 8 pixels into each block.
    midlet.gameImg[GOLD].getRGB(gold, 0, 1, 0, 0, 1, 1);
    view.scrollX(2);
    view.paint();
    for (int i = 1; i <= 2; i++) {
      view.offImg.getRGB(pixel, 0, 1, view.displayDim.x + view.displayDim.width - i * 16 + 8, 8,
        1, 1);
      assertEquals(gold[0], pixel[0]);
    }
    view.scrollY(2);
    view.paint();
    for (int i = 1; i <= 2; i++) {
      view.offImg.getRGB(pixel, 0, 1, view.displayDim.x + 8, view.displayDim.height - i * 16 + 8,
        1, 1);
      assertEquals(gold[0], pixel[0]);
    }
  }
}
