/*
 * Represents one water tile with its location, image and a link to the next tile in its field;
 * getNextDir cycles each tile through the direction codes 0, 3, 2, 1.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * Water tile, linked into the list of a water field.
 */
public final class WaterItem implements GoldRushConstants {
  static final int[] dir = {
    0, 3, 2, 1
  };
  Location loc;
  int pos;
  WaterItem next;
  int image;

  public WaterItem(Location loc, int image) {
    this.loc = loc;
    this.image = image;
  }
  
  public int getNextDir() {
    // Wraps pos back to 0 after the fourth code, so the cycle repeats.
    if (pos == dir.length) pos = 0; 
    return dir[pos++];
  }
  
  public static boolean touch(WaterItem item1, WaterItem item2) {
    // Only edge neighbours count: same column one row apart, or same row one column apart, so
    // diagonal tiles do not touch.
    if (item1.loc.x == item2.loc.x && (item1.loc.y == item2.loc.y - 1 
      || item1.loc.y == item2.loc.y + 1)) {
      return true;
    } else  if (item1.loc.y == item2.loc.y && (item1.loc.x == item2.loc.x - 1 
      || item1.loc.x == item2.loc.x + 1)) {
      return true;
    }
    return false;
  }
}
