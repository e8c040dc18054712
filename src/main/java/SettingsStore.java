import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Each settings record is written in a fixed field order: first-run flag, session id, player name,
 * usage flag.
 * The three methods must keep this order in step.
 */
public final class SettingsStore {
    // save settings
    public static boolean saveNewSettings(String dataStoreName, GameSettings settings) {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            // Creates the store if needed and appends a new record. Calling it again adds further
            // records, while update and load only touch record 1.
            recordStore = RecordStore.openRecordStore(dataStoreName, true);
            // create the stream to write to
            byteOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteOutputStream);
            dataOutputStream.writeBoolean(settings.isFirstRun());
            // write the fields and their data to the stream
            dataOutputStream.writeUTF(settings.getSessionId());
            dataOutputStream.writeUTF(settings.getPlayerName());
            dataOutputStream.writeBoolean(settings.isUsageReporting());
            // finished writing
            dataOutputStream.flush();
            dataOutputStream.close();
            // finally write the data to the store
            byte[] data = byteOutputStream.toByteArray();
            // Any failure returns false, and the record store may be left open.
            recordStore.addRecord(data, 0, data.length);
            // release streams
            byteOutputStream.close();
            // close record store
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // update settings
    public static boolean updateSettings(String dataStoreName, GameSettings settings) {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            // Fails with false if the store does not exist yet; saveNewSettings must have run
            // first.
            recordStore = RecordStore.openRecordStore(dataStoreName, false);
            // create the stream to write to
            byteOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteOutputStream);
            dataOutputStream.writeBoolean(settings.isFirstRun());
            // write the fields and their data to the stream
            dataOutputStream.writeUTF(settings.getSessionId());
            dataOutputStream.writeUTF(settings.getPlayerName());
            dataOutputStream.writeBoolean(settings.isUsageReporting());
            // finished writing
            dataOutputStream.flush();
            dataOutputStream.close();
            // finally write the data to the store
            byte[] data = byteOutputStream.toByteArray();
            // Overwrites record 1, the first record id assigned in a fresh store.
            recordStore.setRecord(1, data, 0, data.length);
            // release streams
            byteOutputStream.close();
            // close record store
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // load settings
    public static boolean loadSettings(String dataStoreName, GameSettings settings) {
        RecordStore recordStore = null;
        ByteArrayInputStream byteInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            // open the store
            recordStore = RecordStore.openRecordStore(dataStoreName, false);
            // read the settings record
            byte[] data = recordStore.getRecord(1);
            byteInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteInputStream);
            // read the field data
            settings.setFirstRun(dataInputStream.readBoolean());
            settings.setSessionId(dataInputStream.readUTF());
            settings.setPlayerName(dataInputStream.readUTF());
            settings.setUsageReporting(dataInputStream.readBoolean());
            // close streams
            dataInputStream.close();
            byteInputStream.close();
            // finally close record store
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
