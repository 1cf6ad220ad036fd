/*
 * Holds one level as the game reads it: the tile field, the cart connections, the start cell as an
 * index into the field, and the picks and dynamite the status bar starts with.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.shared.ui.Connection;

/**
 * A level as read from its file: the field, the cart connections, the player's start cell and
 * the picks and dynamite to begin with.
 */
public final class Level {
  int number;
  BlockField field;
  Connection[] connections;
  int start;
  int hack;
  int dynamite;

  public Level(int number, BlockField field, Connection[] connections, int start, int hack,
    int dynamite) {
    this.number = number;
    this.field = field;
    this.connections = connections;
    this.start = start;
    this.hack = hack;
    this.dynamite = dynamite;
  }
}
