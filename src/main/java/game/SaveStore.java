package game;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the saved record, the score table and the player fields, as the one record of an RMS
 * record store, in the marker order that GameMIDlet.startApp parses.
 */
public final class SaveStore {
    
    private static final String STORE_NAME = "save";
    
    // The text of the record, or "" when there is none.
    public static String savedData;
    
    public static void load() {
        savedData = "";
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0)
                savedData = new String(store.getRecord(1), "UTF-8");
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Writes the midlet's score table and player fields. A field never set is written empty.
     */
    static void save(GameMIDlet midlet) {
        String[] markers = { "@", "/", "*", "~", "^", "(", ")", "!", "#", "%" };
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < 5; i++)
            data.append(midlet.playerNames[i]).append(markers[2 * i]).append(midlet.playerScores[i]).append(markers[2 * i + 1]);
        data.append(text(midlet.playerName)).append('&').append(text(midlet.playerCountry)).append('$')
                .append(text(midlet.playerMessage)).append('+');
        savedData = data.toString();
        try {
            byte[] bytes = savedData.getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0)
                store.setRecord(1, bytes, 0, bytes.length);
            else
                store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    
    // A field never set, null, reads as "".
    static String text(String field) {
        return (field == null) ? "" : field;
    }
}
