/*
 * Keeps four high scores and three careers in one RMS record store, each entry as its own record
 * with a UTF name followed by ints. Record ids are positional: scores use ids 1 to 4 and careers
 * ids 5 to 7, because RMS numbers a new store's records from 1 in the order they are added. On a
 * fresh store, getScores appends its defaults first and getCareers then appends its own, which
 * gives that layout. Later saves pass update true to overwrite the same ids. Any store or stream
 * error is dropped, leaving the defaults or whatever had already been read.
 */
package com.garmefen.midp.goldrush;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Stores scores and careers in a record store.
 */
public final class RecordHandler {
  /**
   * Also serves as the offset of the career records, which follow the score records.
   */
  public static final int NR_SCORES = 4;
  public static final int NR_CAREERS = 3;
  private RecordStore recordStore;

  public RecordHandler(String name) {
    try {
	    // If opening fails, recordStore stays null: nothing is read or written.
	    recordStore = RecordStore.openRecordStore(name, true );
    } catch (RecordStoreException e) {
    }
  }
  
  public Score[] getScores() {
    // A new array of defaults (name "...", score 0) is built on every call and is what the caller
    // gets when nothing is read.
    Score[] scores = new Score[NR_SCORES];
    for (int i = 0; i < NR_SCORES; i++) 
	    scores[i] = new Score("...", 0);
    // Without a store the defaults are returned.
    if (recordStore == null)
      return scores;

    try {
	    // Fewer than four records is treated as a new store: the defaults are appended and become
	    // ids 1 to 4.
	    if (recordStore.getNumRecords() < NR_SCORES) {
  	    writeScores(scores, false);
      } else {
  	    byte[] b;
  	    ByteArrayInputStream bais = null;
  	    DataInputStream dis = null;
  	    for (int i = 0; i < NR_SCORES; i++) {
          // Score slot i lives in record id i + 1, since RMS ids start at 1.
          b = recordStore.getRecord(i + 1);
          bais = new ByteArrayInputStream(b);
          dis = new DataInputStream(bais);
          scores[i].name = dis.readUTF();
          scores[i].score = dis.readInt();
  	    }
  	    dis.close();
      }
    } catch (RecordStoreException e) { 
	  } catch (IOException e) { 
    }
    return scores;
  }

  public Career[] getCareers() {
    Career[] careers = new Career[NR_CAREERS]; 
    careers[0] = new Career("Park", 1, 0);
    careers[1] = new Career("Kim",  1, 0);
    careers[2] = new Career("Puff", 1, 0);
    if (recordStore == null)
      return careers;
    
    try {
	    // The threshold counts both blocks; with exactly the four score records present, the three
	    // career defaults are appended as ids 5, 6 and 7.
	    if (recordStore.getNumRecords() < NR_SCORES + NR_CAREERS) {
  	    writeCareers(careers, false);
      } else {
  	    byte[] b;
  	    ByteArrayInputStream bais = null;
  	    DataInputStream dis = null;
  	    for (int i = 0; i < NR_CAREERS; i++) {
          // Career i is at id NR_SCORES + i + 1, so career 0 is id 5 and career 2 is id 7.
          b = recordStore.getRecord(NR_SCORES + i + 1);
          bais = new ByteArrayInputStream(b);
          dis = new DataInputStream(bais);
          careers[i].name = dis.readUTF();
          careers[i].level = dis.readInt();
          careers[i].score = dis.readInt();
  	    }
  	    dis.close();
      }
    } catch (RecordStoreException e) { 
    } catch (IOException e) { 
    }
    return careers;
  }

  /**
   * Write score array.
   */
  public void writeScores(Score[] scores, boolean update) {
    if (recordStore == null)
      return;
    try {
      ByteArrayOutputStream baos;
      DataOutputStream dos;
      byte[] b;
      // The array order fixes the record ids: with update the records at ids 1 to scores.length
      // are overwritten, otherwise each entry is appended as a new record.
      for (int i = 0; i < scores.length; i++) {
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        dos.writeUTF(scores[i].name);
        dos.writeInt(scores[i].score);
        b = baos.toByteArray();
        dos.close();
        if (update) {
          recordStore.setRecord(i + 1, b, 0, b.length);
        } else {
          recordStore.addRecord(b, 0, b.length);	  
        }
      }
    } catch (RecordStoreException e) { 
	  } catch (IOException e) { 
    }
  }

  /**
   * Write career array.
   */
  public void writeCareers(Career[] careers, boolean update) {
    if (recordStore == null)
      return;
    try {
      ByteArrayOutputStream baos;
      DataOutputStream dos;
      byte[] b;
      for (int i = 0; i < careers.length; i++) {
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        dos.writeUTF(careers[i].name);
        dos.writeInt(careers[i].level);
        dos.writeInt(careers[i].score);
        b = baos.toByteArray();
        dos.close();
        if (update) {
          // Uses the same id formula as getCareers, so a career written here is read back into the
          // same slot.
          recordStore.setRecord(NR_SCORES + i + 1, b, 0, b.length);
        } else {
          recordStore.addRecord(b, 0, b.length);	  
        }
      }
    } catch (RecordStoreException e) { 
    } catch (IOException e) { 
    }
  }

  /**
   * Close and flush record store.
   */
  public void close() {
    if (recordStore != null) {
      try {
  	    recordStore.closeRecordStore();
      } catch (RecordStoreException rse) {
        /* ignore */
  	  }
      // Setting the field to null makes later reads and writes return early and a second close do
      // nothing.
      recordStore = null;
    }
  }
}
