import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore {
    private String name;

    public SettingsStore(String name) {
        this.name = name;
    }

    // Record id of the store, or null when it is missing or cannot be read.
    public byte[] read(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(this.name, true);
            try {
                return store.getRecord(id);
            } finally {
                store.closeRecordStore();
            }
        } catch (InvalidRecordIDException e) {
            return null;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Replaces record id, or adds it as the next record when the store does not hold it yet.
    public void write(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(this.name, true);
            try {
                if (id < store.getNextRecordID()) {
                    store.setRecord(id, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
