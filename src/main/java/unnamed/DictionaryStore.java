/*
 * Wraps a Source of dictionaries and keeps one saved position in a record store. savePosition
 * writes three ints (version major, version minor, position) into the store's first record and
 * creates the record when it is absent. loadPosition reads them back but returns only the
 * position. Both methods open the store with creation allowed, close it after use and swallow
 * every failure, so loading falls back to 0 and a failed save does nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class DictionaryStore {
   public Source provider;

   public DictionaryStore(Source provider) {
      this.provider = provider;
   }

   public final int size() {
      return this.provider.count();
   }

   public final String getDictionaryTitle(int index) throws Exception {
      DictionaryIndex dictionary;
      // Returns null when the provider opens no dictionary.
      return (dictionary = this.provider.open()) != null ? dictionary.getTitle() : null;
   }

   public final int loadPosition() {
      try {
         int position;
         RecordStore rs = RecordStore.openRecordStore("MSDictRS", true);

         try {
            // With no record, findRecordId gives -1, getRecord fails and the inner catch sets
            // position 0, so a first run starts at 0.
            byte[] bytes = rs.getRecord(findRecordId(rs));
            DataInputStream s = new DataInputStream(new ByteArrayInputStream(bytes));
            PositionRecord info = new PositionRecord();
            info.versionMajor = s.readInt();
            info.versionMinor = s.readInt();
            info.position = s.readInt();
            position = info.position;
         } catch (Exception e) {
            position = 0;
         }

         rs.closeRecordStore();
         return position;
      } catch (RecordStoreFullException e) {
         return 0;
      } catch (RecordStoreNotFoundException e) {
         return 0;
      } catch (RecordStoreException e) {
         return 0;
      } catch (Exception e) {
         return 0;
      }
   }

   private static int findRecordId(RecordStore rs) {
      try {
         // The enumeration is unordered, so this takes whichever record comes first. On an empty
         // store nextRecordId throws, and -1 is returned.
         RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
         int id = enumeration.nextRecordId();
         enumeration.destroy();
         return id;
      } catch (Exception e) {
         return -1;
      }
   }

   public final void savePosition(int entryIndex) {
      try {
         RecordStore rs = RecordStore.openRecordStore("MSDictRS", true);
         PositionRecord info = new PositionRecord();
         info.versionMajor = Defaults.getVersionMajor();
         info.versionMinor = Defaults.getVersionMinor();
         info.position = entryIndex;

         try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream s = new DataOutputStream(os);
            s.writeInt(info.versionMajor);
            s.writeInt(info.versionMinor);
            s.writeInt(info.position);
            // Always 12 bytes: three 4-byte ints, each written high byte first.
            byte[] data = os.toByteArray();
            int id;
            if ((id = findRecordId(rs)) == -1) {
               // The new record is created from the first byte only, then setRecord replaces it
               // with the full 12 bytes.
               int recId = rs.addRecord(data, 0, 1);
               rs.setRecord(recId, data, 0, data.length);
            } else {
               rs.setRecord(id, data, 0, data.length);
            }
         } catch (Exception e) {
         }

         rs.closeRecordStore();
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      } catch (Exception e) {
      }

   }

   public final DictionaryIndex getDictionary(int index) throws Exception {
      return this.provider.open();
   }

   private static final class PositionRecord {
      public int versionMajor;
      public int versionMinor;
      public int position;
   }
}
