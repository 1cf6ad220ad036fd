/*
 * A cell position kept together with its array index; set stores the index as given, so callers
 * pass y * width + x.
 */
package com.garmefen.shared.ui;

/**
 * A cell of a field: its column, row and index in the row-by-row array.
 */
public final class Location
{
public int x;
public int y;
public int index;

public Location (int x, int y, int index)
{
    set (x, y, index);
}

public void set (int x, int y, int index)
{
    this.x = x;
    this.y = y;
    this.index = index;
}

}
