/*
 * Holds and persists player progress: popup and hint flags plus 114 level records of status, best
 * score and best time. initialize builds the records once, then loads record 1 from Storage or
 * resets to defaults. save and load handle the same fields in the same order through
 * DataOutputStream and DataInputStream, so a field added to one must be added to the other at the
 * same place. Slots are grouped by world at 30 per world, with world 3 holding only 24, and
 * setStatus also unlocks follow-on slots.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class SaveGame {
    public static boolean[] worldPopupShown = new boolean[6];
    public static boolean welcomeHintShown;
    public static boolean cannonsHintShown;
    public static boolean bonusBallsHintShown;
    public static boolean gapShotsHintShown;
    public static boolean wallsHintShown;
    public static boolean tip1HintShown;
    public static boolean targetsHintShown;
    public static boolean tip2HintShown;
    public static boolean swapHintShown;
    public static boolean tip3HintShown;
    public static boolean targetLevelHintShown;
    public static boolean tip4HintShown;
    public static boolean turnAroundHintShown;
    public static boolean tip5HintShown;
    public static boolean chutesHintShown;
    public static boolean tip6HintShown;
    public static boolean tip7HintShown;
    public static boolean survivalHintShown;
    public static LevelRecord[] slots;
    /**
     * Indexed by slot + 1 for slots 0 to 28. A non-negative entry is an offset into the last 24
     * slots; -1 means no matching slot.
     */
    private static final byte[] survivalSlotMap = new byte[] { 0, 1, 2, 3, -1, 4, 5, 6, 7, -1, 8, 9, 10, 11, -1, 12, 13, 14, 15, -1, 16, 17, 18, 19, -1, 20, 21, 22, -1, 23 };

    public static void initialize() {
        if (slots == null) {
            // 114 is three worlds of 30 plus a final world of 24.
            slots = new LevelRecord[114];

            for(int i = 0; i < slots.length; ++i) {
                slots[i] = new LevelRecord();
            }

            if (Storage.exists(1)) {
                load();
            } else {
                reset();
            }
        }

    }

    public static void reset() {
        for(int i = 0; i < slots.length; ++i) {
            slots[i].status = 0;
            slots[i].bestScore = 0;
            slots[i].bestTime = 0;
        }

        // Slots 0 and 90 start unlocked; they are the first slots of world 0 and world 3.
        slots[0].status = 1;
        slots[90].status = 1;

        for(int i = 0; i < worldPopupShown.length; ++i) {
            worldPopupShown[i] = false;
        }

        welcomeHintShown = false;
        cannonsHintShown = false;
        bonusBallsHintShown = false;
        gapShotsHintShown = false;
        wallsHintShown = false;
        tip1HintShown = false;
        targetsHintShown = false;
        tip2HintShown = false;
        swapHintShown = false;
        tip3HintShown = false;
        targetLevelHintShown = false;
        tip4HintShown = false;
        turnAroundHintShown = false;
        tip5HintShown = false;
        chutesHintShown = false;
        tip6HintShown = false;
        tip7HintShown = false;
        survivalHintShown = false;
    }

    public static int lastUnlockedIndex(int world) {
        int first = 30 * world;
        // World 3 spans 24 slots, from 90 to 113; the other worlds span 30.
        int last = first + (world == 3 ? 24 : 30) - 1;
        int reached = first;

        // Yields the offset of the last slot before the first locked one. For example, world 1
        // with slots 30 to 35 unlocked and 36 locked gives 5. A locked first slot gives -1, and a
        // fully unlocked world gives its last offset.
        for(int slot = first; slot <= last; ++slot) {
            reached = slot;
            if (slots[slot].status == 0) {
                --reached;
                break;
            }
        }

        return reached - 30 * world;
    }

    public static boolean isUnlocked(int world) {
        return slots[30 * world].status != 0;
    }

    public static void updateBestScore(int slot, int score) {
        slots[slot].bestScore = Math.max(slots[slot].bestScore, score);
    }

    public static void updateBestTime(int slot, int time) {
        // A stored time of 0 means none yet. World 3 keeps the larger time and other worlds the
        // smaller, judged by ScreenManager.world rather than by the slot.
        if (slots[slot].bestTime == 0) {
            slots[slot].bestTime = time;
        } else if (ScreenManager.world == 3) {
            slots[slot].bestTime = Math.max(slots[slot].bestTime, time);
        } else {
            slots[slot].bestTime = Math.min(slots[slot].bestTime, time);
        }

    }

    public static void setStatus(int slot, int status) {
        // Status 2 is never overwritten here, though neighbours below are unlocked whatever status
        // is passed.
        if (slots[slot].status != 2) {
            slots[slot].status = status;
        }

        int mapped;
        // Slot 88 is the last to unlock its successor, so slot 89 and world 3 never unlock a next
        // slot this way. Slot 29 does unlock slot 30 across the world boundary.
        if (slot < slots.length - 24 - 1 && slots[slot + 1].status != 2) {
            slots[slot + 1].status = 1;
        }

        // Also unlock the matching entry among the last 24 slots
        if (slot < survivalSlotMap.length - 1 && (mapped = survivalSlotMap[slot + 1]) != -1) {
            // For example, slot 4 reads the map entry 4 and unlocks slot 94, while slot 3 reads -1
            // and unlocks nothing.
            mapped += slots.length - 24;
            slots[mapped].status = 1;
        }

    }

    public static void load() {
        if (Storage.exists(1)) {
            try {
                byte[] data = Storage.read(1, 1);
                // Reads must follow save's order exactly: 24 flag bytes, then status, best score
                // and best time for each slot. The trailing padding is left unread.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                int i;
                for(i = 0; i < worldPopupShown.length; ++i) {
                    worldPopupShown[i] = in.readBoolean();
                }

                welcomeHintShown = in.readBoolean();
                cannonsHintShown = in.readBoolean();
                bonusBallsHintShown = in.readBoolean();
                gapShotsHintShown = in.readBoolean();
                wallsHintShown = in.readBoolean();
                tip1HintShown = in.readBoolean();
                targetsHintShown = in.readBoolean();
                tip2HintShown = in.readBoolean();
                swapHintShown = in.readBoolean();
                tip3HintShown = in.readBoolean();
                targetLevelHintShown = in.readBoolean();
                tip4HintShown = in.readBoolean();
                turnAroundHintShown = in.readBoolean();
                tip5HintShown = in.readBoolean();
                chutesHintShown = in.readBoolean();
                tip6HintShown = in.readBoolean();
                tip7HintShown = in.readBoolean();
                survivalHintShown = in.readBoolean();

                for(i = 0; i < slots.length; ++i) {
                    slots[i].status = in.readInt();
                    slots[i].bestScore = in.readInt();
                    slots[i].bestTime = in.readInt();
                }
            } catch (IOException e) {
                System.out.println(e);
                Storage.delete(1);
                throw new RuntimeException("SaveGameMgr:  Could not load game");
            }
        }

    }

    public static boolean save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            int i;
            for(i = 0; i < worldPopupShown.length; ++i) {
                out.writeBoolean(worldPopupShown[i]);
            }

            out.writeBoolean(welcomeHintShown);
            out.writeBoolean(cannonsHintShown);
            out.writeBoolean(bonusBallsHintShown);
            out.writeBoolean(gapShotsHintShown);
            out.writeBoolean(wallsHintShown);
            out.writeBoolean(tip1HintShown);
            out.writeBoolean(targetsHintShown);
            out.writeBoolean(tip2HintShown);
            out.writeBoolean(swapHintShown);
            out.writeBoolean(tip3HintShown);
            out.writeBoolean(targetLevelHintShown);
            out.writeBoolean(tip4HintShown);
            out.writeBoolean(turnAroundHintShown);
            out.writeBoolean(tip5HintShown);
            out.writeBoolean(chutesHintShown);
            out.writeBoolean(tip6HintShown);
            out.writeBoolean(tip7HintShown);
            out.writeBoolean(survivalHintShown);

            for(i = 0; i < slots.length; ++i) {
                out.writeInt(slots[i].status);
                out.writeInt(slots[i].bestScore);
                out.writeInt(slots[i].bestTime);
            }

            // Pad the record with zeros up to the next 512-byte boundary
            i = 512 - bytes.size() % 512;

            while(i-- > 0) {
                bytes.write(0);
            }

            bytes.close();
        } catch (IOException e) {
            System.out.println(e);
            throw new RuntimeException("SaveGameMgr:  Could not save game");
        }

        // Returns Storage.write's result; errors while building the bytes throw instead.
        return Storage.write(1, 1, bytes.toByteArray());
    }
}
