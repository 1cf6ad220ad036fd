/*
 * Loads a level on a background thread: run parses the level resource through readLevel, waits out
 * a minimum delay and for the midlet's game images, then hands the Level to midlet.notifyLevel.
 * The thread field is the shared guard, so loadLevel starts a load only when none is running, and
 * stop clears it to end the wait. readLevel reads two cell lists and a header of named integers
 * through the scanner, then reads raw tile bytes, and builds the connections and the block field
 * from them.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.shared.io.ScannerReader;
import com.garmefen.shared.ui.Connection;
import com.garmefen.shared.ui.Location;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class MediaHandler extends ScannerReader implements Runnable, GoldRushConstants {

	private Thread thread;
	private GoldRushMidlet midlet;
	private int [] values;
	private int valueCount;
	private Object lock = new Object();
	private int levelNumber;
	private long minimumMillis;

	public MediaHandler(GoldRushMidlet midlet, long minimumMillis) {
		this.midlet = midlet;
		values = new int[10];
		this.minimumMillis = minimumMillis;
	}

	public void loadLevel(int number) {
		// A call is ignored while an earlier load is still running.
		if(thread == null) {
			this.levelNumber = number;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		// Clearing thread ends the polling loop in run, and closing the stream makes a read in
		// progress fail.
		if(thread != null && in != null) {
			thread = null;
			try { in.close(); } catch(IOException e) { }
		}
	}

	public void run() {
		long start = System.currentTimeMillis();
		StringBuffer locationBuffer = new StringBuffer();
		try {
			Level level = readLevel(locationBuffer);
			try {
				// The load takes at least minimumMillis in total. If minimumMillis is 2000 and
				// parsing took 500, the thread sleeps 1500.
				long millis = minimumMillis - (System.currentTimeMillis() - start);
				if(millis > 0) {
					Thread.sleep(millis);
				}
				long pollMillis = 50;
				/* Waits until the game images are ready. */
				while(thread != null && (midlet.statusImg == null || midlet.gameImg == null)) {
					Thread.sleep(pollMillis);
				}
			} catch(InterruptedException e) { }
			// Any exception during loading skips this call, so the midlet is not told about a
			// level that failed.
			midlet.notifyLevel(level);
		} catch(Exception e) {
		} finally {
			// Clearing thread lets the next loadLevel start, after a failed load too.
			thread = null;
		}
	}

	private Level readLevel(StringBuffer locationBuffer) throws Exception {
		InputStream in = null;
		locationBuffer.delete(0, locationBuffer.length());
		locationBuffer.append("/com/garmefen/midp/goldrush/");
		locationBuffer.append("levels/");
		locationBuffer.append('l');
		// Level 3 gives the resource "/com/garmefen/midp/goldrush/levels/l3".
		locationBuffer.append(levelNumber);
		in = getClass().getResourceAsStream(locationBuffer.toString());
		if(in == null) {
			throw new IOException("Error loading media");
		}
		set(new InputStreamReader(in));
		valueCount = 0;
		scan();
		readIntList("dc");
		// Both lists go into the one values array. dcCount marks where the first list ends, and
		// the pairs are split at that point below.
		int dcCount = valueCount;
		readIntList("sc");
		Connection [] connections = new Connection[valueCount >> 1];
		int count = 0;
		// The header names must come in this order: l, h, d, w, h, bw, bh. "h" is read twice,
		// first for hack and then for the tile rows.
		int startCell = readNamedInt("l", true);
		int hack = readNamedInt("h", true);
		int dynamite = readNamedInt("d", true);
		int tileCols = readNamedInt("w", true);
		int tileRows = readNamedInt("h", true);
		int blockWidth = readNamedInt("bw", true);
		// Passes false, so the last value is taken from the current token just before the raw tile
		// bytes are read. The scanner's reader stands right after the header.
		int blockHeight = readNamedInt("bh", false);
		byte [] tiles = new byte[tileCols * tileRows];
		// One value is read per tile and cast to a byte. The count is tileCols * tileRows.
		for(int k = 0; k < tiles.length; k++) tiles[k] = (byte) this.in.read();
		/* Each pair of values is the start and target cell of a connection. */
		for(int k = 0; k < valueCount;) {
			// A cell number is a row-major index. With 10 columns, 23 is column 3, row 2.
			Location start = new Location(values[k] % tileCols, 
							values[k] / tileCols, values[k]);
			k++;
			Location target = new Location(values[k] % tileCols, 
							values[k] / tileCols, values[k]);
			k++;
			// Pairs that come from the first list are flagged true. With dcCount 4, the pairs
			// ending at k = 2 and k = 4 are true, and the pair ending at k = 6 is false.
			connections[count++] = new Connection(start, target, k <= dcCount);
		}
		BlockField tileField = new BlockField(tiles, tileCols, 
						tileRows, blockWidth, blockHeight);
		Level level = new Level(levelNumber, tileField, connections, startCell, hack, dynamite);
		if(in != null) {
			in.close();
		}
		return level;
	}
	
	/* Reads a named list of separated integers into values. */
	private void readIntList(String name) throws IOException {
		expect(-4);
		if(!idValue.equals(name)) {
			throw new IOException("Ident expected");
		}
		expect(-2);
		while(token == -5) {
			// The array doubles when it is full, for example from 10 to 20 slots, so lists can be
			// any length.
			if(valueCount == values.length) {
				int [] newValues = new int[valueCount + valueCount];
				System.arraycopy(values, 0, newValues, 0, valueCount);
				values = newValues;
			}
			values[valueCount++] = intValue;
			scan();
			// The list goes on only while one of the two separator tokens follows a value. Any
			// other token ends it and stays as the current token.
			if(token == -3 || token == -6) {
				scan();
			} else {
				break;
			}
		}
	}

	/* Reads a named integer value. */
	private int readNamedInt(String name, boolean expect) throws IOException {
		expect(-4);
		if(!idValue.equals(name)) {
			throw new IOException("Ident expected");
		}
		expect(-2);
		if(expect) { 
			expect(-5);
		} else if(token != -5) {
			throw new IOException("Int token expected");
		}
		return intValue;
	}
}
