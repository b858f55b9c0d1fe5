import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class SaveGame {
    public static boolean[] flags = new boolean[6];
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean flagE;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    public static boolean flagI;
    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static boolean flagN;
    public static boolean flagO;
    public static boolean flagP;
    public static boolean flagQ;
    public static boolean flagR;
    public static boolean flagS;
    public static LevelRecord[] slots;
    private static final byte[] slotMap = new byte[] { 0, 1, 2, 3, -1, 4, 5, 6, 7, -1, 8, 9, 10, 11, -1, 12, 13, 14, 15, -1, 16, 17, 18, 19, -1, 20, 21, 22, -1, 23 };

    public static void initialize() {
        if (slots == null) {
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

        slots[0].status = 1;
        slots[90].status = 1;

        for(int i = 0; i < flags.length; ++i) {
            flags[i] = false;
        }

        flagB = false;
        flagC = false;
        flagD = false;
        flagE = false;
        flagF = false;
        flagG = false;
        flagH = false;
        flagI = false;
        flagJ = false;
        flagK = false;
        flagL = false;
        flagM = false;
        flagN = false;
        flagO = false;
        flagP = false;
        flagQ = false;
        flagR = false;
        flagS = false;
    }

    public static int countUnlocked(int group) {
        int first = 30 * group;
        int last = first + (group == 3 ? 24 : 30) - 1;
        int reached = first;

        for(int slot = first; slot <= last; ++slot) {
            reached = slot;
            if (slots[slot].status == 0) {
                --reached;
                break;
            }
        }

        return reached - 30 * group;
    }

    public static boolean isUnlocked(int group) {
        return slots[30 * group].status != 0;
    }

    public static void updateBest(int slot, int value) {
        slots[slot].bestScore = Math.max(slots[slot].bestScore, value);
    }

    public static void updateLimit(int slot, int value) {
        if (slots[slot].bestTime == 0) {
            slots[slot].bestTime = value;
        } else if (ScreenManager.selection == 3) {
            slots[slot].bestTime = Math.max(slots[slot].bestTime, value);
        } else {
            slots[slot].bestTime = Math.min(slots[slot].bestTime, value);
        }

    }

    public static void setStatus(int slot, int status) {
        if (slots[slot].status != 2) {
            slots[slot].status = status;
        }

        int mapped;
        if (slot < slots.length - 24 - 1 && slots[slot + 1].status != 2) {
            slots[slot + 1].status = 1;
        }

        // Also unlock the matching entry among the last 24 slots
        if (slot < slotMap.length - 1 && (mapped = slotMap[slot + 1]) != -1) {
            mapped += slots.length - 24;
            slots[mapped].status = 1;
        }

    }

    public static void load() {
        if (Storage.exists(1)) {
            try {
                byte[] data = Storage.read(1, 1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                int i;
                for(i = 0; i < flags.length; ++i) {
                    flags[i] = in.readBoolean();
                }

                flagB = in.readBoolean();
                flagC = in.readBoolean();
                flagD = in.readBoolean();
                flagE = in.readBoolean();
                flagF = in.readBoolean();
                flagG = in.readBoolean();
                flagH = in.readBoolean();
                flagI = in.readBoolean();
                flagJ = in.readBoolean();
                flagK = in.readBoolean();
                flagL = in.readBoolean();
                flagM = in.readBoolean();
                flagN = in.readBoolean();
                flagO = in.readBoolean();
                flagP = in.readBoolean();
                flagQ = in.readBoolean();
                flagR = in.readBoolean();
                flagS = in.readBoolean();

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
            for(i = 0; i < flags.length; ++i) {
                out.writeBoolean(flags[i]);
            }

            out.writeBoolean(flagB);
            out.writeBoolean(flagC);
            out.writeBoolean(flagD);
            out.writeBoolean(flagE);
            out.writeBoolean(flagF);
            out.writeBoolean(flagG);
            out.writeBoolean(flagH);
            out.writeBoolean(flagI);
            out.writeBoolean(flagJ);
            out.writeBoolean(flagK);
            out.writeBoolean(flagL);
            out.writeBoolean(flagM);
            out.writeBoolean(flagN);
            out.writeBoolean(flagO);
            out.writeBoolean(flagP);
            out.writeBoolean(flagQ);
            out.writeBoolean(flagR);
            out.writeBoolean(flagS);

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

        return Storage.write(1, 1, bytes.toByteArray());
    }
}
