/*
 * Shared constants for the game screen, its tests and anything else that implements this
 * interface. Tile values are compared directly against field bytes, and player images are stored
 * directly as sprite indices.
 */
package com.garmefen.midp.goldrush;

/**
 * Directions and tile values. A cell's value is the index of its image among the game images; a
 * value not named here is earth, which one pick hit empties.
 */
public interface GoldRushConstants {
  /* Directions, as in Player.setHack: 0 west, 1 south, 2 north, 3 east. */
  int EAST = 3;
  /* Tiles. */
  int EMPTY = 3;
  int PICKS = 4;
  int DYNAMITE = 5;
  int GOLD = 6;
  int FUSE = 12;
  int WATER_FIRST = 16;
  int WATER_LAST = 25;
  int CART = 64;
  /* Player images, indexed by direction where there are four. */
  int EXPLODED = 32;
  int DROWNED = 33;
  int IN_CART = 59;
  int[] STANDING = {
    45, 42, 39, 36
  };
  int[] WALKING = {
    58, 56, 54, 52
  };
}
