/*
 * Pairs a name with a score for the high score table.
 */
package com.garmefen.midp.goldrush;

/**
 * High score table entry.
 */
public final class Score {
  public String name;
  public int score;

  public Score(String name, int score) {
    this.name = name;
    this.score = score;
  }
}
