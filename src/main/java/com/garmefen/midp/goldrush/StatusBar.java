/*
 * Draws a status bar showing the score, the gold count, up to three dynamite icons and a pick
 * meter, and tests touches against the dynamite and pick areas. init resets the counters and drops
 * the cached background only when the area changes. Each mutator sets invalid and paint clears it,
 * so a caller can repaint only when something changed. The background tiles and two fixed icons
 * are drawn once into cachedImage; digits and counters are drawn over it on every paint, with
 * icons picked by 1-based number minus one.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Dimension;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Status bar class.
 */
public final class StatusBar implements GoldRushConstants {
  public static final int BAR_HEIGHT = 32;
  public static final int SCORE_GOLD = 10;
  public int dynamite;
  public int hack;
  public int score;
  public boolean invalid;
  private int[] goldDigits = new int[3];
  private int[] scoreDigits = new int[3];
  private Dimension area;
  private Image cachedImage;
  private Image[] icons;
  
  public StatusBar(Image[] icons) {
    this.icons = icons;
  }
  
  public void init(int hack, int dynamite, int gold, Dimension area) {
    // Caps hack at 30 and dynamite at 3, the same limits addPick and addDynamite keep.
    this.hack = Math.min(30, hack);
    this.dynamite = Math.min(3, dynamite);
    // The cached background is kept unless there was no area yet or the new area fails match
    // against the old one.
    if (this.area == null || !this.area.match(area)) {
      this.area = area;
      cachedImage = null;
    }
    invalid = true;
    score = 0;
    setDigits(goldDigits, gold);
    setDigits(scoreDigits, 0);
  }
    
  public void notifyDynamite() {
    dynamite--;
    invalid = true;
  }

  public void notifyHack() {
    hack--;
    invalid = true;
  }

  public void addScore() {
	  score += SCORE_GOLD;
    setDigits(scoreDigits, score);
    invalid = true;
  }

  boolean insideHack(int x, int y) {
    // Covers bar x offsets 107 to 167, the span where paint draws the pick meter (62 + 2 * 13 + 19
    // = 107, and at most 60 pixels wide).
    return x >= area.x + 107 && x <= area.x + 167 && 
      y >= area.y && y <= area.y + BAR_HEIGHT;
	}
  
  boolean insideDynamite(int x, int y) {
    // Covers x offsets 62 to 101, where paint places the dynamite slots at 62, 75 and 88.
    return x >= area.x + 62 && x <= area.x + 101 && 
      y >= area.y && y <= area.y + BAR_HEIGHT; 
    }
  
  /**
   * Create 3 digit representation array of value.
   */
  private static void setDigits(int[] digits, int plainValue) {
    // digit icons start at index 5
    digits[2] = plainValue % 10 + 5;
    // Example 125: digits[2] = 5 + 5 = 10, value 12 gives digits[1] = 7 and digits[0] = 6; a value
    // of 5 leaves both leading slots at -1, so only one digit is drawn.
    int value = plainValue / 10;
    digits[1] = (value <= 0) ? -1 : (value % 10 + 5);
    digits[0] = (value < 10) ? -1 : (value / 10 + 5);
  }

  public boolean addPick() {
    if (hack == 30) return false;
    invalid = true;
    // Adds up to 10 without going past 30, e.g. hack 25 rises by 5 to 30.
    hack += Math.min(10, 30 - hack);
    return true;
  }
  
  public boolean addDynamite() {
    if (dynamite == 3) return false;
    invalid = true;
    dynamite++;
    return true;
  }
  
  public void paint(Graphics g) {
    if (cachedImage == null) { 
      // Built once per area: icon 16 is tiled across the whole width, and icons 2 and 5 are drawn
      // right-aligned at x 28 and 56.
      cachedImage = Image.createImage(area.width, area.height);
      Graphics cg = cachedImage.getGraphics();
      int width = icons[16 - 1].getWidth();
      for (int x = 0; x < area.width; x += width) {
        cg.drawImage(icons[16 - 1], x, 0, Graphics.TOP | Graphics.LEFT);
      } 
      cg.drawImage(icons[2 - 1], 28, 2,
        Graphics.TOP | Graphics.RIGHT);
      cg.drawImage(icons[5 - 1], 56, 2, 
        Graphics.TOP | Graphics.RIGHT);
    }
    
    int x = area.x, y = area.y;
    g.drawImage(cachedImage, x, y, Graphics.TOP | Graphics.LEFT);

    // The score is right-aligned at area.x + 28 and the gold count at area.x + 56, both 16 pixels
    // down, under the two fixed icons.
    x += 28; y += 16;
    drawDigits(g, scoreDigits, x, y, Graphics.TOP | Graphics.RIGHT);
    x += 28;
    drawDigits(g, goldDigits, x, y, Graphics.TOP | Graphics.RIGHT);

    x += 6; y = area.y + 8;
    // Each slot is 13 pixels apart and x is not moved after the third, so the pick meter offset is
    // measured from the last slot.
    for (int i = 1; i <= 3; i++) {
      if (dynamite >= i) {
        g.drawImage(icons[1 - 1], x, y, Graphics.TOP | Graphics.LEFT);
      }
      if (i + 1 <= 3) {
        x += 13;
      }
    }      

    x += 19; 
    g.setColor(0x262222);
    g.fillRect(x - 1, y - 1, 62, 15); 
    // Clip width is twice hack, so 0 to 30 picks reveal 0 to 60 pixels of icon 4 inside the
    // 62-pixel dark box.
    g.setClip(x, y, hack + hack, 13);
    g.drawImage(icons[4 - 1], x, y, Graphics.TOP | Graphics.LEFT);

    invalid = false;
  }
  
  private void drawDigits(Graphics g, int[] digits, int x, int y, int flags) {
    int i = digits.length;
    // Works right to left, stepping 7 pixels per slot; blank (-1) slots are skipped but still move
    // x, which keeps the digits right-aligned.
    while (i-- > 0) {
      if (digits[i] != -1) {
        g.drawImage(icons[digits[i]], x, y, flags);
      }
      x -= 7;
    }
  }
}
