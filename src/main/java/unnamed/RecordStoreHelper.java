/*
 * Keeps string key/value pairs in a named record store, one record per key holding the key text
 * directly followed by the value. Every failure is swallowed, so callers never see an error.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
	
	private RecordStore store;
	
	public RecordStoreHelper(String storeName) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
		}
	}
	
	public final void close() {
		try {
			store.closeRecordStore();
		} catch (Exception e) { }
	}
	
	public final void save(String key, String value) {
		try {
			int recordID = findRecordId(key);
			// No separator is stored; load recovers the value by cutting off key.length()
			// characters.
			byte[] data = (key + value).getBytes();
			
			if (recordID == -1) {
				this.store.addRecord(data, 0, data.length);
			} else {
				this.store.setRecord(recordID, data, 0, data.length);
			}
		} catch (Exception e) {}
	}
	
	public final String load(String key) {
		// Returns an empty string when the key is absent or reading fails.
		String value = "";
		try {
			int recordID = findRecordId(key);
			if (recordID >= 0)
			{
				byte[] data = this.store.getRecord(recordID);
				value = (new String(data, 0, data.length)).substring(key.length());
			}
		} catch (Exception e) {}

		return value;
	}
	
	private int findRecordId(String key) {
		int recordID = -1;
		
		try {
			RecordEnumeration enumeration = this.store.enumerateRecords(null, null, true);
			while (enumeration.hasNextElement()) {
				int nextID = enumeration.nextRecordId();
				byte[] data = this.store.getRecord(nextID);
				
				String item = new String(data, 0, data.length);
				// Matches by prefix, so the first record whose text begins with key wins; key "a"
				// also matches a record saved under "ab".
				if (item.startsWith(key)) {
					recordID = nextID;
					break;
				}
			}
			enumeration.destroy();
		} catch (Exception e) {}
		
		return recordID;
	}
	
}
