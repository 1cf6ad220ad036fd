/*
 * Checks the shipped level files through MediaHandler's own reading code. read sets the private
 * level number and calls the private readLevel by reflection, while tiles reads the same file's
 * bytes directly so the two can be compared.
 */
package com.garmefen.midp.goldrush;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The level files, read by MediaHandler as the game reads them.
 */
public class LevelFileTest {
  static Level read(int number) throws Exception {
    MediaHandler media = new MediaHandler(null, 0);
    Field levelNumber = MediaHandler.class.getDeclaredField("levelNumber");
    levelNumber.setAccessible(true);
    levelNumber.setInt(media, number);
    Method readLevel = MediaHandler.class.getDeclaredMethod("readLevel", StringBuffer.class);
    readLevel.setAccessible(true);
    try {
      return (Level)readLevel.invoke(media, new StringBuffer());
    } catch (InvocationTargetException e) {
      // The reflective call wraps any exception thrown; rethrowing the cause lets the tests see
      // the IOException itself.
      throw (Exception)e.getCause();
    }
  }

  /** The file's bytes after its header, which ends with the ninth newline. */
  static byte[] tiles(int number) throws IOException {
    // A relative resource name, so it is looked up under levels in this class's package folder.
    InputStream in = LevelFileTest.class.getResourceAsStream("levels/l" + number);
    // The header is everything before the ninth newline; everything after it is one byte per tile.
    for (int lines = 0; lines < 9;) {
      if (in.read() == '\n') lines++;
    }
    byte[] tiles = new byte[in.available()];
    in.read(tiles);
    return tiles;
  }

  @Test
  public void everyLevelLoadsWithItsTilesAsWritten() throws Exception {
    for (int n = 1; n <= 10; n++) {
      // For levels 1 to 10, the field bytes must equal the file bytes exactly.
      assertArrayEquals("level " + n, tiles(n), read(n).field.field);
    }
    Level level = read(1);
    assertEquals(1, level.number);
    // Start 17 in a 16-wide field is column 1, row 1.
    assertEquals(17, level.start);
    assertEquals(10, level.hack);
    assertEquals(1, level.dynamite);
    assertEquals(16, level.field.width);
    assertEquals(9, level.field.height);
    assertEquals(16, level.field.blockWidth);
    assertEquals(16, level.field.blockHeight);
    assertEquals(0, level.connections.length);
    level = read(3);
    assertEquals(1, level.connections.length);
    assertEquals(4, level.connections[0].start.x);
    assertEquals(1, level.connections[0].start.y);
    assertEquals(41, level.connections[0].target.index);
    assertTrue(level.connections[0].twoWay);
    assertFalse("sc rides one way", read(4).connections[0].twoWay);
  }

  @Test
  public void aMalformedHeaderFails() throws Exception {
    try {
      // The file for level 0 is expected to fail while its header is read.
      read(0);
      fail();
    } catch (IOException e) {
      assertEquals("Ident expected", e.getMessage());
    }
  }
}
