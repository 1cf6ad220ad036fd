/*
 * Holds a level's tile bytes with the field's size in cells and each cell's size in pixels; the
 * row-by-row array puts cell (x, y) at y * width + x.
 */
package com.garmefen.midp.bigblocks;

/**
 * A field of width by height blocks, stored row by row, each block blockWidth by blockHeight
 * pixels.
 */
public final class BlockField
{
public byte[] field;
public int width;
public int height;
public int blockWidth;
public int blockHeight;

public BlockField (byte[] field, int width, int height, int blockWidth, int blockHeight)
{
    this.field = field;
    this.width = width;
    this.height = height;
    this.blockWidth = blockWidth;
    this.blockHeight = blockHeight;
}

}
