package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps AppState's collections in record stores, one record per element. A Vector keeps its
 * byte[] elements in order; a Hashtable keeps its String keys with their byte[] values, each
 * record the key (writeUTF) followed by the value. Other entries (the screens, the sender and the
 * animator in workspace) are not stored.
 */
public final class RecordStorage {
    public static void load(String name, Hashtable map) {
        Vector records = readRecords(name);
        try {
            for (int i = 0; i < records.size(); i++) {
                ByteArrayInputStream memoryInputStream = new ByteArrayInputStream((byte[]) records.elementAt(i));
                DataInputStream dataInputStream = new DataInputStream(memoryInputStream);
                String key = dataInputStream.readUTF();
                byte[] value = new byte[memoryInputStream.available()];
                dataInputStream.readFully(value);
                map.put(key, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void load(String name, Vector list) {
        Vector records = readRecords(name);
        for (int i = 0; i < records.size(); i++) {
            list.addElement(records.elementAt(i));
        }
    }

    public static void save(String name, Hashtable map) {
        Vector records = new Vector();
        try {
            for (Enumeration e = map.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object value = map.get(key);
                if ((key instanceof String) && (value instanceof byte[])) {
                    ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(memOutputStream);
                    dataOutputStream.writeUTF((String) key);
                    dataOutputStream.write((byte[]) value);
                    dataOutputStream.close();
                    records.addElement(memOutputStream.toByteArray());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeRecords(name, records);
    }

    public static void save(String name, Vector list) {
        writeRecords(name, list);
    }

    private static Vector readRecords(String name) {
        Vector records = new Vector();
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            for (int id = 1; id < store.getNextRecordID(); id++) {
                records.addElement(store.getRecord(id));
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * The store is written anew, so its record ids run from 1 in the order of the records.
     */
    private static void writeRecords(String name, Vector records) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            // Not stored yet
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < records.size(); i++) {
                byte[] record = (byte[]) records.elementAt(i);
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
