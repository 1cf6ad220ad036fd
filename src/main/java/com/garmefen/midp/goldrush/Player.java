/*
 * Holds a miner's location, facing, animation state and current image as plain fields that callers
 * read and set directly. handleRest is meant to be called once per idle tick: it counts calls in
 * restCount and walks a rest, wave, light, sleep, wave cycle, and restore brings back the image
 * saved before waving. setHack chooses a six-frame table from dir and shows its first frame.
 * setWalk copies the current location into prevLoc before overwriting loc, so both ends of the
 * step stay known.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * Player state and animation images.
 */
public final class Player implements GoldRushConstants {
  static final int PLAYER_REST = 0;
  static final int PLAYER_WAVE = 1;
  static final int PLAYER_LIGHT = 2;
  static final int PLAYER_SLEEP = 3;
  static final int PLAYER_WALK = 4;
  static final int PLAYER_WALK_BETWEEN = 5;
  static final int PLAYER_HACK = 6;
  static final int PLAYER_EXPLODED = 7;
  static final int PLAYER_DROWNED = 8;
  static final int PLAYER_CART = 9;
  static final int REST_COUNT = 20;
  static final int SLEEP_COUNT = 40;
  static final int WAVE_COUNT = 8; // times to wave
  static final int LIGHT_COUNT = 4; // turn on light period
  static final int[] HACK_EAST = {
    36, 35, 34, 35, 36, 51
  };
  static final int[] HACK_NORTH = {
    39, 38, 37, 38, 39, 53
  };
  static final int[] HACK_SOUTH = {
    42, 41, 40, 41, 42, 55 
  };
  static final int[] HACK_WEST = {
    45, 44, 43, 44, 45, 57 
  };
  int[] imageArray; 
  int state;
  int dir;
  int pos;
  int xOffset;
  int yOffset;
  Location loc;
  Location prevLoc;
  int image;
  int restCount;
  int origImage;
  
  public Player(Location loc, int dir, int state, int pos, int image) {
    this.loc = loc;
    this.state = state;
    this.dir = dir;
    this.pos = pos;
    this.image = image;
    // prevLoc is its own Location, so setWalk's later field copies never change loc through it.
    this.prevLoc = new Location(loc.x, loc.y, loc.index);
  }
    
  /**
   * Restore the image saved before the rest animation and go back to rest.
   */
  public void restore() {
    // Only the three idle-animation states are undone; walking, hacking or other states keep their
    // image.
    if (state == PLAYER_SLEEP || state == PLAYER_WAVE || 
      state == PLAYER_LIGHT) {
      image = origImage;
      state = PLAYER_REST;
    }
  }
  
  /**
   * Rest animation.
   */
  public void handleRest() {
    switch (state) {
      case PLAYER_REST:
        // Refreshed on every rest tick while the image is still unchanged, so it holds the image
        // shown just before waving starts.
        origImage = image;
      	// The compare uses the value before the increment, so the change happens on the 21st call
      	// (restCount 0 to 20), after which the count starts again at 0.
      	if (restCount++ == REST_COUNT) {
      	  restCount = 0;
      	  state = PLAYER_WAVE;
      	}
      	break;
      case PLAYER_WAVE:
        if (restCount++ == WAVE_COUNT) {
          restCount = 0;
          image = 50;
          state = PLAYER_LIGHT;
        } else {
          // Toggles between images 46 and 47; any other image, such as the rest image on the first
          // wave tick, becomes 46.
          image = (image == 46) ? 47 : 46;
        }
        break;
      case PLAYER_LIGHT:
        if (restCount++ == LIGHT_COUNT) {
          restCount = 0; 
          image = 48;
          state = PLAYER_SLEEP;
        } else {
          // Entering with image 50 set, the first light tick shows 49, then the two alternate.
          image = (image == 49) ? 50 : 49;
        }
        break;
      case PLAYER_SLEEP:
        // After SLEEP_COUNT + 1 ticks on image 48 the cycle returns to waving, so idling loops
        // wave, light, sleep until restore is called.
        if (restCount++ == SLEEP_COUNT) {
          restCount = 0;
          image = 46;
          state = PLAYER_WAVE;
        } else {
          image = 48;
        }
        break;
  	}
  }
  
	/**
   * Set player in hack state.
   */
	public void setHack() {
	  switch (dir) {
	      case 0: // west
	        imageArray = HACK_WEST;
	        break;
	      case 1: // south
	        imageArray = HACK_SOUTH;
	        break;
	      case 2: // north
	        imageArray = HACK_NORTH;
	        break;
	      case 3: // east
	        imageArray = HACK_EAST;
	        break;
      }
	    state = PLAYER_HACK;
      pos = 0;
      // pos is left at 1, the index of the next frame of the six-frame table.
      image = imageArray[pos++];
	}
		
  /**
   * Set walking position.
   */
  public void setWalk(int dir, int x, int y, int index, int xOffset,
	  int yOffset) {
	this.xOffset = xOffset;
	this.yOffset = yOffset;
	// save current position
	prevLoc.index = loc.index; prevLoc.x = loc.x; prevLoc.y = loc.y;
	loc.x = x; loc.y = y; loc.index = index;
	this.dir = dir;
    state = PLAYER_WALK_BETWEEN;
  }
}
