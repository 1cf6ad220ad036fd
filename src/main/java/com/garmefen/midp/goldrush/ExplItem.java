/*
 * Pairs one cell an explosion touches with the value that cell gets once the explosion ends.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * A cell reached by an explosion and the value it takes afterwards (-1 leaves it as it is).
 */
public final class ExplItem {
  Location loc;
  int image;

  public ExplItem(Location loc, int image) {
    this.loc = loc;
    this.image = image;
  }
}
