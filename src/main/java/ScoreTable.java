/*
 * Keeps a five-entry score table in parallel name and score arrays, ordered highest first. load
 * and save read and write a count followed by five name/score pairs in the same order, and
 * addScore places a score at the slot findRank picks.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreTable {
    
    public static int rankCount = 0;
    
    public static int[] scores = new int[5];
    public static String[] names = new String[5];

    public static int entryCount = 0;

    public static void load(DataInputStream is) throws IOException {
        entryCount = is.readInt();
        for (int i = 0; i < 5; i++) {
            names[i] = is.readUTF();
            scores[i] = is.readInt();
        }
    }

    public static void save(DataOutputStream os) throws IOException {
        os.writeInt(entryCount);
        for (int i = 0; i < 5; i++) {
            os.writeUTF(names[i]);
            os.writeInt(scores[i]);
        }
    }

    public static void fillDefaults(String defaultName) {
        for (int i = 0; i < 5; i++) {
            // Default scores fall by ten per rank: 50, 40, 30, 20, 10.
            scores[i] = (5 - i) * 10;
            names[i] = new StringBuffer()
                .append(defaultName)
                .append(" ")
                .append(i + 1)
                .toString();
        }
    }

    public static void addScore(int score, String name) {
        int insertPos = findRank(score);
        // Shifting down from the bottom drops the last entry and frees insertPos.
        for (int i = 5 - 1; i > insertPos; i--) {
            scores[i] = scores[i - 1];
            names[i] = names[i - 1];
        }
        scores[insertPos] = score;
        names[insertPos] = name;
    }

    public static int findRank(int score) {
        // Returns the first slot, scanning upward, whose score is below and whose upper neighbour
        // is at least the new score; for 50,40,30,20,10 and 25 this gives 3. With no such pair it
        // returns 0.
        for (int i = 5 - 1; i > 0; i--) {
            if (score > scores[i] && score <= scores[i - 1]) {
                return i;
            }
        }
        return 0;
    }
}
