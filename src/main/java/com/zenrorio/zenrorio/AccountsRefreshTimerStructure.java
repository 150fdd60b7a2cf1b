/*
 * Keeps a map from tag strings to AccountPlugForTimer objects, stored only as a Base64 string of
 * the Java-serialized HashMap through ReferenceHolder.db. Each public change reads and decodes the
 * whole map, applies one edit, then encodes and writes the whole map back, so no map is held in
 * memory between calls. initTimerStructure writes an empty map and so discards any stored entries.
 * Two helpers also compare two millisecond timestamps in whole minutes.
 */
package com.zenrorio.zenrorio;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class AccountsRefreshTimerStructure {

    private static final String TAG = "AccountsRefreshTimerStructure";

    private static AccountsRefreshTimerStructure structure = null;

    private AccountsRefreshTimerStructure() {
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances;
     * the object itself holds no map state.
     */
    public static synchronized AccountsRefreshTimerStructure getInstance() {
        if(structure == null) {
            structure = new AccountsRefreshTimerStructure();
        }
        return structure;
    }

    public void initTimerStructure() {
        setHashMap(new HashMap<String, AccountPlugForTimer>());
    }

    private HashMap<String, AccountPlugForTimer> getHashMap() {
        byte[] array = readByteArrayFromDb();
        HashMap<String, AccountPlugForTimer> map = null;
        try {
            map = deserializeHashMap(array);
        } catch (IOException e) {
            map = new HashMap<>();
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            map = new HashMap<>();
            e.printStackTrace();
        }
        return map;
    }

    private void setHashMap(HashMap<String, AccountPlugForTimer> map) {
        try {
            byte[] array = serializeHashMap(map);
            saveByteArrayToDb(array);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] serializeHashMap(HashMap<String, AccountPlugForTimer> map) throws IOException {
        byte[] data = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(map);
        oos.flush();
        data = bos.toByteArray();
        bos.close();
        return data;
    }

    private HashMap<String, AccountPlugForTimer> deserializeHashMap(byte[] array) throws IOException, ClassNotFoundException {
        HashMap<String, AccountPlugForTimer> map = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(array);
        ObjectInputStream ois = new ObjectInputStream(bis);
        map = (HashMap<String, AccountPlugForTimer>)ois.readObject();
        ois.close();
        return map;
    }

    private void saveByteArrayToDb(byte[] array) {
        String encoded = Base64.encodeToString(array, Base64.DEFAULT);
        ReferenceHolder.db.setTimerStructure(encoded);
    }

    private byte[] readByteArrayFromDb() {
        String encodedStructure = ReferenceHolder.db.getTimerStructure();
        return Base64.decode(encodedStructure, Base64.DEFAULT);
    }

    public void clearTimerHashMap() {
        HashMap<String, AccountPlugForTimer> map = getHashMap();
        map.clear();
        setHashMap(map);
    }

    public void addToHashMap(String tag, AccountPlugForTimer value) {
        HashMap<String, AccountPlugForTimer> map = getHashMap();
        map.put(tag, value);
        setHashMap(map);
    }

    public void removeFromHashMap(String tag) {
        HashMap<String, AccountPlugForTimer> map = getHashMap();
        if(map.containsKey(tag)) {
            map.remove(tag);
        }
        setHashMap(map);
    }

    public AccountPlugForTimer getAccountPlugForTimer(String tag) {
        HashMap<String, AccountPlugForTimer> map = getHashMap();
        // Returns null for an unknown tag. The object is freshly deserialized, so edits to it are
        // stored only after it is passed back to addToHashMap.
        return map.get(tag);
    }

    public boolean differenceBetweenPresentTimeAndOldTimeIsGraterThanSetPoint(long presentTime, long oldTime, long setValue) {
        // Seconds and then minutes are each truncated. For example, 1,000,000 ms gives 1000 s and
        // 16.67 min, so the count is 16; 899,999 ms gives 899 s and a count of 14.
        double initialVal = ((double)(presentTime - oldTime )) / 1000;
        double minutesVal = (long)initialVal / 60.0;
        long actualValue = (long)minutesVal;
        
        // The threshold here is a fixed 15 minutes.
        return (actualValue >= 15);
    }

    public boolean differenceBetweenPresentTimeAndOldTimeIsGraterThanSetPointValueNotOverrided(long presentTime, long oldTime, long setValue) {
        double initialVal = ((double)(presentTime - oldTime )) / 1000;
        double minutesVal = (long)initialVal / 60.0;
        long actualValue = (long)minutesVal;

        // Uses the same truncated minute count as above, but compares it against the setValue
        // passed in.
        return (actualValue >= setValue);
    }
}
