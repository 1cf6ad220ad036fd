/*
 * Renders a window of a block grid into an off-screen Graphics, one image per cell value, and
 * keeps its own copy of the cell values. init copies the grid and places the window. set writes
 * that copy and queues the visible cells it changes. paint draws either the whole window (after
 * init or paintBackground) or just the queued cells. scrollX and scrollY move the pixels already
 * drawn through a second image, then queue only those uncovered cells whose value differs from
 * what was left showing; blockDim (window in cells) and displayDim (its pixel rectangle) are
 * shared by all drawing and coordinate methods.
 */
package com.garmefen.midp.bigblocks;

import com.garmefen.shared.ui.Dimension;
import com.garmefen.shared.ui.Location;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FieldDisplay
{
/**
 * Indexed by cell value; a null entry leaves that cell's pixels untouched when drawn.
 */
public Image[] images;
public BlockField bField;
/**
 * Local copy of the grid that all drawing reads; set changes only this copy, not bField.field.
 */
public byte[] field;
/**
 * Cells to redraw on the next incremental paint; entries below changeCount are live, and the
 * objects above it are kept for reuse.
 */
private Location[] changes;
public Dimension blockDim;
public Dimension displayDim;
private int changeCount;
public int size;
public Graphics og;
public Image offImg;
/**
 * When true, the next paint redraws the whole window instead of the queue.
 */
public boolean refresh;
/**
 * Holds a copy of the displayed area while scrolling, so the off-screen image can be drawn back
 * onto itself shifted.
 */
private Image scrollImg;
private Graphics scrollGraphics;

public FieldDisplay (Image[] images)
{
    this.images = images;
    this.changes = new Location[20];
    blockDim = new Dimension (0,0,0,0);
    displayDim = new Dimension (0,0,0,0);
}

public void init (BlockField field,
                  int x, int y,
                  int width, int height,
                  Image image,
                  Graphics g)
{
    // A freshly initialised grid is always drawn in full by the next paint.
    refresh = true;
    bField = field;
    offImg = image;
    og = g;
    // determine blocks to be displayed
    this.blockDim.set (0, 0, width, height);
    // determine display size
    int w = blockDim.width * bField.blockWidth;
    int h = blockDim.height * bField.blockHeight;

    // The scroll buffer is kept across calls and only reallocated when the window's pixel size
    // changes.
    if ((scrollImg == null) ||
        (w != scrollImg.getWidth()) ||
        (h != scrollImg.getHeight()))
    {
        scrollImg = Image.createImage (w, h);
        scrollGraphics = scrollImg.getGraphics();
    }
    displayDim.set (x, y, w, h);
    
    this.size = bField.width * bField.height;
    // The copy array is reused when large enough, so it may be longer than size; only the first
    // size entries are copied.
    if ((this.field == null) || (this.field.length < size))
        this.field = new byte[size];
    System.arraycopy (bField.field, 0, this.field, 0, size);
    // Pending changes are dropped because the forced full redraw covers them.
    this.changeCount = 0;
}

public int getRow (int y)
{
    int row;
    // Example: displayDim.y 20, blockHeight 16 and y 60 give row 2, returned as 2 + blockDim.y; a
    // row at or past the window height gives -1.
    row = (y - displayDim.y) / bField.blockHeight;
    if (row >= blockDim.height)
        return -1;
    return (row + blockDim.y);
}

public int getColumn (int x)
{
    int column;
    // Same mapping as getRow, using block width and the window's first column.
    column = (x - displayDim.x) / bField.blockWidth;
    if (column >= blockDim.width)
        return -1;
    return (column + blockDim.x);
}

private void drawAll()
{
    int xPos = displayDim.x, yPos = displayDim.y;
    int i, j, offset;
    Image image;
    final int heightSize = blockDim.y + blockDim.height;
    final int widthSize = blockDim.x + blockDim.width;
    for (j = blockDim.y; j < heightSize; j++)
    {
        for (i = blockDim.x; i < widthSize; i++)        // for every block of the displayed
        {                                               // area, draw its image
            // Row-major index into field: with grid width 20, cell (3, 2) is 43.
            offset = j * bField.width + i;
            if ((image = images[field[offset]]) != null)
                og.drawImage (image, xPos, yPos, Graphics.TOP|Graphics.LEFT);
            xPos += bField.blockWidth;
        }
        xPos = displayDim.x;
        yPos += bField.blockHeight;
    }
}

public void paintBackground (int colour)
{
    // Fills the window's pixels and forces a full redraw on the next paint; with no grid yet it
    // does nothing.
    if (bField != null)
    {
        og.setColor (colour);
        og.fillRect (displayDim.x, displayDim.y, displayDim.width, displayDim.height);
        refresh = true;
        changeCount = 0;
    }
}

public void paintBlock (int block, int x, int y, int arrayIndex, int xOffset, int yOffset)
{                       // this isn't using field array yet
    // Converts grid cell (x, y) to window-relative pixels plus the given offset, with no
    // visibility check, and neither reads field nor queues anything.
    if (images[block] != null)
        og.drawImage (images[block],
                      xOffset + displayDim.x + (x - blockDim.x) * bField.blockWidth,
                      yOffset + displayDim.y + (y - blockDim.y) * bField.blockHeight,
                      Graphics.TOP|Graphics.LEFT);
}

public void paint()
{
    if (bField != null)
    {
        if (refresh)
        {
            drawAll();
            refresh = false;
        }
        else
        {
            // The queue is drawn newest first, and each entry draws the current value at its
            // index, so repeated entries for one cell all draw its latest value.
            int i = changeCount;
            Location loc;
            while (i-- > 0)
            {                                       // for each cached change since last paint
                loc = changes[i];                   // draw the image at that location
                if (images[field[loc.index]] != null)
                    og.drawImage (images[field[loc.index]],
                                  displayDim.x + (loc.x - blockDim.x) * bField.blockWidth,
                                  displayDim.y + (loc.y - blockDim.y) * bField.blockHeight,
                                  Graphics.TOP|Graphics.LEFT);
            }
            changeCount = 0;
        }
    }
}

public void scrollX (int x)
{
    // x is the new first visible column; a value that would move the window past either grid edge
    // is ignored.
    if ((x < 0) || (x > (bField.width-blockDim.width)))
        return;
    // scroll offscreen first
    int xShift;
    // Example: window at column 5, width 10, scrolled to 7 gives xShift -2, so content moves two
    // cells left; old columns 13 and 14, shown at screen columns 8 and 9, are compared with 15 and
    // 16, which will be shown there.
    xShift = blockDim.x - x;

    // Drawing offImg at the negative display origin puts the display area at (0, 0) of scrollImg;
    // the copy is needed because MIDP leaves drawing an image onto its own Graphics undefined.
    scrollGraphics.drawImage (offImg, 0 - displayDim.x, 0 - displayDim.y, Graphics.TOP|Graphics.LEFT);
    // The clip keeps the shifted copy inside the window and remains set on og after the call.
    og.setClip (displayDim.x, displayDim.y, displayDim.width, displayDim.height);
    og.drawImage (scrollImg, displayDim.x + xShift * bField.blockWidth,
                  displayDim.y, Graphics.TOP|Graphics.LEFT);

    // Only the strip uncovered by the shift still shows stale pixels. validate queues the cells
    // there whose value differs from the cell compared against. A negative xShift uncovers the
    // right edge, its last -xShift columns, a positive one the left.
    if (xShift < 0)
        validate (blockDim.x + blockDim.width + xShift, x + blockDim.width + xShift, blockDim.y, blockDim.y, Math.abs (xShift), blockDim.height);
    else
        validate (blockDim.x, x, blockDim.y, blockDim.y, xShift, blockDim.height);
    // Set only after validate, whose arguments need the old column; paint then places the queued
    // cells against the new window.
    blockDim.x = x;
}

public void scrollY (int y)
{
    if ((y < 0) || (y > (bField.height-blockDim.height)))
        return;
    // scroll offscreen first
    int yShift;
    // Example: window rows 0 to 7 scrolled to 3 gives yShift -3; old rows 5 to 7 are compared with
    // rows 8 to 10, which now occupy those screen rows.
    yShift = blockDim.y - y;

    scrollGraphics.drawImage (offImg, 0 - displayDim.x, 0 - displayDim.y, Graphics.TOP|Graphics.LEFT);
    og.setClip (displayDim.x, displayDim.y, displayDim.width, displayDim.height);
    og.drawImage (scrollImg, displayDim.x,
                  displayDim.y + yShift * bField.blockHeight, Graphics.TOP|Graphics.LEFT);

    if (yShift < 0)
    // scrolling down moves selected block up. We want to validate the rows that get uncovered.
        validate (blockDim.x, blockDim.x, blockDim.y + blockDim.height + yShift, y + blockDim.height + yShift, blockDim.width, Math.abs (yShift));
    else
        validate (blockDim.x, blockDim.x, blockDim.y, y, blockDim.width, yShift);
    blockDim.y = y;
}

public int getValue (int x, int y)
{
    // Reads the local copy; positions outside the grid give -1, and stored bytes are sign-extended
    // on return.
    if ((x < 0) || (x >= bField.width))
         return (-1);
    if ((y < 0) || (y >= bField.height))
         return (-1);
    return field[y * bField.width + x];
}

public void set (int value, int x, int y, int arrayIndex)
{
    // Only arrayIndex is range-checked and it alone chooses the cell written; x and y decide
    // visibility and where paint draws it.
    if ((arrayIndex < 0) || (arrayIndex >= size))       // index out of range for field? return
        return;

    field[arrayIndex] = (byte)value;                    // store new value

    if ((x < blockDim.x) || (x >= (blockDim.x + blockDim.width)) ||
        (y < blockDim.y) || (y >= (blockDim.y + blockDim.height)))
                                                        // not within blocks currently displayed? return
        return;
        
    // A full queue doubles, for example from 20 to 40 entries, keeping existing entries in order.
    if (changeCount == changes.length)                   // cache location for future drawing
    {
        Location[] temp = new Location[changeCount+changeCount];
        System.arraycopy (changes, 0, temp, 0, changeCount);
        changes = temp;
    }
    // Existing Location objects are reused, so steady use allocates nothing new.
    if (changes[changeCount] == null)
        changes[changeCount] = new Location (x, y, arrayIndex);
    else
        changes[changeCount].set (x, y, arrayIndex);
    changeCount++;                                        // bump up the number of cached changes
}

public void set (Location l)
{
    // Re-queues a cell with its current value, forcing it to be redrawn.
    set (field[l.index], l.x, l.y, l.index);
}

public void set (int value, Location l)
{
    set (value, l.x, l.y, l.index);
}

void validate (int xPos, int xDst, int yPos, int yDst, int width, int height)
{
    // Compares a width by height rectangle at (xPos, yPos) with one of the same size at (xDst,
    // yDst), queuing each destination cell whose value differs, recorded with destination
    // coordinates and index.
    int i, offset = yPos * bField.width + xPos;
    int cSrc, cDst, dstOffset = yDst * bField.width + xDst;
    int count = width * height;
    
    i = 0;
    while (count > 0)                                    // iterate through all blocks
    {                                                    // to be validated
        // At each row end both offsets skip the rest of the grid row: with grid width 20 and width
        // 2, offsets 13 and 14 are followed by 33 and 34, and xDst goes back to its first column.
        if (i == width)
        {
            i = 0;
            offset += bField.width - width;
            dstOffset += bField.width - width;
            yDst++;
            xDst -= width;
        }
        cSrc = field[offset];
        cDst = field[dstOffset];
        if (cSrc != cDst)
        {
            if (changeCount == changes.length)          // cache location for future drawing
            {
                Location[] temp = new Location[changeCount+changeCount];
                System.arraycopy (changes, 0, temp, 0, changeCount);
                changes = temp;
            }
            if (changes[changeCount] == null)
                changes[changeCount] = new Location (xDst, yDst, dstOffset);
            else
                changes[changeCount].set (xDst, yDst, dstOffset);
            changeCount++;
        }
        i++;
        count--;
        offset++;
        dstOffset++;
        xDst++;
    }
}

}
