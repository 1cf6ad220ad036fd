/*
 * Tracks a connected group of water tiles as a singly linked list headed by first, together with
 * the animation phase that decides which frames the tiles show. nextImage maps a tile's image to
 * its next frame: phase 0 cycles images 16 to 19, and phases 1 to 3 toggle a pair. addExpanded
 * pushes a tile and moves the phase forward once expandedCount passes the current threshold, while
 * add joins an adjacent tile and raises the thresholds and removeItem lowers them. invalid is set
 * when phase 3 reaches threshold4 or the list becomes empty.
 */
package com.garmefen.midp.goldrush;

/**
 * Water image handling.
 */
public final class WaterField implements GoldRushConstants {
  public boolean invalid;
  public WaterItem first, current;
  private int phase;
  /**
   * Start at 2, 3 and 4; each tile joined by add raises them by 2, 3 and 4, and each removal
   * lowers each by 1.
   */
  private int threshold2, threshold3, threshold4;
  private int expandedCount;
  private int lastImage = WATER_FIRST;
  
  public WaterField(WaterItem first) {
    this.first = first;
    current = first;
    threshold2 = 2; threshold3 = 3; threshold4 = 4;
  }

  public int newImage() {
    // Stores the result so the next call continues the sequence from it.
    return lastImage = nextImage(lastImage);
  }
  
  public int nextImage(int image) {
    switch (phase) {    
      case 0: 
        switch (image) {
          case 16: image = 17; break; 
          case 17: image = 18; break; 
          case 18: image = 19; break; 
          case 19: image = 16; break;
        }
      break;
      case 1: 
        switch (image) {
          case 20: image = 21; break; 
          case 21: image = 20; break; 
          default: 
          // An image outside the pair takes the opposite of lastImage and updates it, so
          // successive outside images alternate; e.g. with lastImage 20 the image becomes 21.
          image = lastImage = lastImage == 20 ? 21 : 20; break;
        }
      break;
      case 2: 
        switch (image) {
          case 22: image = 23; break; 
          case 23: image = 22; break; 
          default: 
          image = lastImage = lastImage == 22 ? 23 : 22; break;
        }
      break;
      case 3: 
        switch (image) {
          case 24: image = 25; break; 
          case 25: image = 24; break; 
          default: 
          image = lastImage = lastImage == 24 ? 25 : 24; break;
        }
      break;
    }
    return image;
  }
  
 /**
   * Add item to the top of the list.
   */
  public void addExpanded(WaterItem item) {
    // Pushed at the head; current is left as it was.
    item.next = first;
    first = item;
    expandedCount++;
    // The phase moves at most one step per call. With the starting thresholds: the first call
    // enters phase 1, the third (count 3 > 2) phase 2, the fourth (4 > 3) phase 3, and from the
    // fifth on invalid is set.
    switch (phase) {
      case 0: 
        lastImage = 20; 
        phase = 1; 
      break;
      case 1: 
        if (expandedCount > threshold2) {
          lastImage = 22; 
          phase = 2; 
        }
      break;
      case 2: 
        if (expandedCount > threshold3) {
          lastImage = 24; 
          phase = 3; 
        }
      break;
      case 3: 
        if (expandedCount >= threshold4) invalid = true;
      break;
    }
  }
  
  /**
   * Remove list item.
   */  
  public boolean removeItem(int index) {
    WaterItem wi, last = null;
    wi = first;
    while (wi != null) {
      // Tiles are matched by Location index, and only the first match is unlinked.
      if (wi.loc.index == index) {
        threshold2--; threshold3--; threshold4--;
        if (wi == first) first = wi.next;
        else last.next = wi.next;
        current = first; 
        if (first == null) invalid = true;         
        return true;
      }
      last = wi;
      wi = wi.next;
    }
    return false;
  }

  /**
   * Glue together items.
   */  
  public boolean add(WaterItem item) {
    for (WaterItem wi = first; wi != null; wi = wi.next) { 
      // The tile joins only if it shares an edge with an existing tile; otherwise the list is
      // unchanged and false is returned.
      if (WaterItem.touch(wi, item)) {
        item.next = first;
        first = item;
        current = first;
        threshold2 += 2; threshold3 += 3; threshold4 += 4;
        return true;
      }
    }
    return false;
  }
}
