package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The best score, the attempts and the unlocked levels, kept in a record store between runs,
 * and whether a game is in progress.
 *
 * The store holds one record: a tag byte, the count of numbers that follow, the numbers, then
 * one unlock flag a level. The game saves it with tag 100, which marks a score record, after
 * reset(2), which asks for two numbers: bestScore, then attempts.
 */
public final class ScoreStore {

    /** Name of the record store. */
    private static final String STORE_NAME = "scores";
    /** The record that save writes. */
    public static ScoreStore scores = new ScoreStore();
    /** True while a game is in progress, so that play resumes it rather than starting anew. */
    private static boolean active;
    /** Per level, true once it was solved. */
    private static boolean[] unlocked = new boolean[6];
    /** How many of the numbers (bestScore, attempts) the record holds. */
    private int count;

    /** Marks whether a game is in progress. */
    public static void setActive(boolean inProgress) {
        active = inProgress;
    }

    /** True while a game is in progress. */
    public static boolean isActive() {
        return active;
    }

    /** True once the level was solved. */
    public static boolean isUnlocked(int level) {
        return unlocked[level];
    }

    /** Marks the level solved or not. */
    public static void setUnlocked(int level, boolean solved) {
        unlocked[level] = solved;
    }

    /** Starts the record over, to hold the first count numbers of the game when saved. */
    public void reset(int count) {
        this.count = count;
    }

    /** Writes the record, filled from the game's current numbers and unlocks, to the store. */
    public static void save(byte tag, ScoreStore record) {
        int[] numbers = { FifteenPuzzle.bestScore, FifteenPuzzle.attempts };
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(tag);
            out.writeByte(record.count);
            for (int i = 0; i < record.count; i++)
                out.writeInt(numbers[i]);
            for (int i = 0; i < unlocked.length; i++)
                out.writeBoolean(unlocked[i]);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The one record is the first added to the store, so its id is 1.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (IOException e) {
            // A phone that cannot save keeps the scores for this run only.
        } catch (RecordStoreException e) {
            // As above.
        }
    }

    /** Reads back what save wrote, if anything was saved. */
    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // The tag byte, then the count of numbers.
                in.readByte();
                int saved = in.readByte();
                if (saved > 0)
                    FifteenPuzzle.bestScore = in.readInt();
                if (saved > 1)
                    FifteenPuzzle.attempts = in.readInt();
                for (int i = 0; i < unlocked.length; i++)
                    unlocked[i] = in.readBoolean();
            }
            store.closeRecordStore();
        } catch (IOException e) {
            // Nothing saved can be read: the game starts with no best score.
        } catch (RecordStoreException e) {
            // As above.
        }
    }
}
