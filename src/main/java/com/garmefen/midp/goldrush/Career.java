/*
 * Plain holder pairing a player's name with the next level to play and the score reached.
 */
package com.garmefen.midp.goldrush;

/**
 * A player's career: the level to play next and the score so far.
 */
public final class Career {
  public String name;
  public int level;
  public int score;

  public Career(String name, int level, int score) {
    this.name = name;
    this.level = level;
    this.score = score;
  }
}
