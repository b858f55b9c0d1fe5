import javax.microedition.rms.RecordStore;

/** Persistent storage: one RMS record store per number (0 settings and scores, 1 progress, 2 demo plays left). */
public class Storage {

  private static String name(int store) {
    // Store numbers map to names "store0", "store1" and so on.
    return "store" + store;
  }

  /** True if the store exists and holds a record. */
  public static boolean exists(int store) {
    try {
      RecordStore rs = RecordStore.openRecordStore(name(store), false);
      // An existing store with no records counts as absent.
      boolean found = rs.getNumRecords() > 0;
      rs.closeRecordStore();
      return found;
    } catch (Exception e) {
      return false;
    }
  }

  /** Reads a record, or null if it cannot be read. */
  public static byte[] read(int store, int recordId) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name(store), false);
      // RMS record ids start at 1.
      byte[] data = rs.getRecord(recordId);
      rs.closeRecordStore();
      return data;
    } catch (Exception e) {
      close(rs);
      return null;
    }
  }

  /** Writes a record, creating the store and the record if needed; false if it failed. */
  public static boolean write(int store, int recordId, byte[] data) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name(store), true);
      // Ids below the next id have been issued before, so that record is overwritten. Otherwise
      // addRecord appends under the store's next id. On a new store, writing id 1 adds record 1.
      if (rs.getNextRecordID() > recordId) {
        rs.setRecord(recordId, data, 0, data.length);
      } else {
        rs.addRecord(data, 0, data.length);
      }
      rs.closeRecordStore();
      return true;
    } catch (Exception e) {
      // Any failure closes the store if it was opened and reports false. Errors while closing are
      // ignored.
      close(rs);
      return false;
    }
  }

  /** Closes a store that a failed read or write left open. */
  private static void close(RecordStore rs) {
    try {
      if (rs != null) {
        rs.closeRecordStore();
      }
    } catch (Exception e) {
    }
  }

  /** Deletes the whole store. */
  public static void delete(int store) {
    // Deleting a missing store is silently ignored.
    try {
      RecordStore.deleteRecordStore(name(store));
    } catch (Exception e) {
    }
  }
}
