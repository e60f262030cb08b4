/*
 * Persists game progress as record 1 of a record store, holding 88 little-endian ints that pass
 * through three forms: bytes in saveBuffer, ints in gameState.saveData, and named fields of
 * GameState2. loadSave reads the record into saveData, or builds new-game defaults when the store
 * has no records. It then unpacks bytes, 16-bit halves and 3-bit and 4-bit groups into game
 * fields, and writes saveData straight back, so record 1 exists afterwards. storeSave packs the
 * fields the same way and rewrites the whole record, while storeHeader rewrites the buffer's first
 * six slots. resetSave deletes the store and runs loadSave again to rebuild the defaults.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public class SaveManager {

    /**
     * Name of the record store that every method opens with createIfNecessary set to true, so
     * opening never fails just because the store is absent.
     */
    final String saveFileName = "boltman.sav";
    /**
     * Every loop that converts between saveBuffer and saveData runs over this many ints, 4 bytes
     * each.
     */
    final int slotCount = 0x58;        // 88个存档槽位
    // 存档槽位索引常量（共88个）
    final int slot0 = 0, magicHeader = 0x60d5, slot0Alt = 0;
    final int slot1 = 1, slot2 = 2, slot3 = 3, slot4 = 4, slot5 = 5;
    final int slot6 = 6, slot7 = 7, slot8 = 8, slot9 = 9, slot10 = 10;
    final int slot11 = 11, slot12 = 12, slot13 = 13, slot14 = 14, slot15 = 15;
    final int slot16 = 16, slot17 = 17, slot18 = 18, slot19 = 19, slot20 = 20;
    final int slot21 = 21, slot22 = 22, slot23 = 23, slot24 = 24, slot25 = 25;
    final int slot26 = 26, slot27 = 27, slot28 = 28, slot29 = 29, slot30 = 30;
    final int slot31 = 31, slot32 = 32, slot33 = 33, slot34 = 34, slot35 = 35;
    final int slot36 = 36, slot37 = 37, slot38 = 38, slot39 = 39, slot40 = 40;
    final int slot41 = 41, slot42 = 42, slot43 = 43, slot44 = 44, slot45 = 45;
    final int slot46 = 46, slot47 = 47, slot48 = 48, slot49 = 49, slot50 = 50;
    final int slot51 = 51, slot52 = 52, slot53 = 53, slot54 = 54, slot55 = 55;
    final int slot56 = 56, slot57 = 57, slot58 = 58, slot59 = 59, slot60 = 60;
    final int slot61 = 61, slot62 = 62, slot63 = 63, slot64 = 64, slot65 = 65;
    final int slot66 = 66, slot67 = 67, slot68 = 68, slot69 = 69, slot70 = 70;
    final int slot71 = 71, slot72 = 72, slot73 = 73, slot74 = 74, slot75 = 75;
    final int slot76 = 76, slot77 = 77, slot78 = 78, slot79 = 79, slot80 = 80;
    final int slot81 = 81, slot82 = 82, slot83 = 83, slot84 = 84, slot85 = 85;
    final int slot86 = 86, slot87 = 87, slotEnd = 88;
    // 特殊常量
    final int altMagicHeader = 0xa3e39;
    final int slot47Alt = 47, slot3Alt = 3, slot34Alt = 34;
    /**
     * All save data is read from and written into this shared object, including the saveData int
     * array that mirrors the record.
     */
    GameState2 gameState;
    /**
     * 0x160 is 352 bytes, exactly 88 ints of 4 bytes. The buffer is shared by all methods and
     * keeps the last bytes read or written, which storeHeader relies on when it rewrites only the
     * first six ints.
     */
    byte[] saveBuffer = new byte[0x160];
    public SaveManager(GameState2 gameState) {
        this.gameState = gameState;
    }
    /* 读取存档 */
    void loadSave() {
        // The locals start as null and are nulled after closing. Any exception from opening,
        // reading or decoding falls to the catch at the end, which only prints it, so fields
        // unpacked before the failure keep their new values.
        RecordStore recordStore = null;
        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;
        int i = 0;
        try {
            recordStore = RecordStore.openRecordStore(saveFileName, true);
            // An empty store means no save yet, so the else branch builds defaults instead of
            // reading.
            if (recordStore.getNumRecords() > 0) {
                //读取全部存档数据
                byteIn = new ByteArrayInputStream(recordStore.getRecord(1));
                dataIn = new DataInputStream(byteIn);
                // Only as many bytes as the record holds are copied. If the record is shorter than
                // 352 bytes, the tail of saveBuffer keeps its earlier contents and the later slots
                // decode from those.
                dataIn.read(saveBuffer, 0, dataIn.available());
                for (i = 0; i < slotCount; i++) {
                    // Slot i occupies bytes i*4 to i*4+3 in little-endian order.
                    gameState.saveData[i] = readInt(saveBuffer, i * 4);
                }
                dataIn.close();
                byteIn.close();
                recordStore.closeRecordStore();
                byteIn = null;
                dataIn = null;
                recordStore = null;
            } else {
                // The store is closed before the defaults are built, because the write-back
                // further down reopens it.
                recordStore.closeRecordStore();
                recordStore = null;
                //新游戏默认数据初始化
                gameState.fillArray(gameState.saveData, 0, 16, 0);
                // Each later default write overwrites any value put there by the fillArray call
                // above.
                gameState.saveData[slot0] = magicHeader;
                gameState.saveData[slot1] = gameState.sessionId;
                gameState.saveData[slot2] = gameState.stageSeed;
                gameState.saveData[slot3] = 1; // 默认难度
                gameState.saveData[slot4] = 0; // 键位
                gameState.saveData[slot5] = 1; // 音量
                gameState.saveData[slot6] = 0; // 关卡
                gameState.saveData[slot7] = 1; // 生命
                gameState.saveData[slot8] = 1; // 弹药
                gameState.saveData[slot9] = 1; // 颜色A
                // Unpacked below as maxHp = 32768500 >> 16 = 500 and health = 32768500 & 65535 =
                // 500.
                gameState.saveData[slot10] = 32768500; // 高16位与低16位均为500
                // Gives armorLevel = 500 and boostBar = 0 after unpacking.
                gameState.saveData[slot11] = 32768000; // 高16位为500，低16位为0
                gameState.saveData[slot12] = 1;
                gameState.saveData[slot13] = 100; // 分数
                gameState.saveData[slot15] = 0;
                gameState.saveData[slot16] = 0;
                gameState.saveData[slot17] = 0;
                gameState.saveData[slot18] = 0;
                gameState.saveData[slot19] = 0;
                gameState.saveData[slot20] = 0;
                gameState.saveData[slot21] = 0;
                gameState.saveData[slot22] = 0;
                gameState.saveData[slot23] = 0;
                gameState.saveData[slot24] = 0;
                gameState.saveData[slot25] = 0;
                gameState.saveData[slot26] = 0;
                gameState.saveData[slot27] = 0;
                gameState.saveData[slot28] = 0;
                gameState.saveData[slot29] = 0;
                gameState.saveData[slot30] = 0;
                gameState.saveData[slot31] = 0;
                gameState.saveData[slot32] = 0;
                gameState.saveData[slot33] = 0;
                gameState.saveData[slot34] = 0;
                gameState.saveData[slot35] = 0;
                gameState.saveData[slot36] = 0;
                gameState.saveData[slot37] = 0;
                gameState.saveData[slot38] = 0;
                gameState.saveData[slot39] = 0;
                gameState.saveData[slot40] = 0;
                gameState.saveData[slot41] = 0;
                gameState.saveData[slot42] = 0;
                gameState.saveData[slot43] = 0;
                gameState.saveData[slot44] = 0;
                gameState.saveData[slot45] = 0;
                gameState.saveData[slot46] = 0;
                gameState.saveData[slot47] = 0;
                gameState.saveData[slot48] = 1;
                gameState.saveData[slot49] = 1;
                gameState.saveData[slot50] = 0;
                gameState.saveData[slot51] = 0;
                gameState.saveData[slot52] = 0;
                gameState.saveData[slot53] = 1;
                gameState.saveData[slot54] = 0;
                gameState.saveData[slot55] = 0;
                gameState.saveData[slot56] = 0;
                gameState.saveData[slot57] = 0;
                gameState.saveData[slot58] = 17;
                gameState.saveData[slot59] = 17;
                gameState.saveData[slot60] = 18;
                gameState.saveData[slot61] = -1;
                gameState.saveData[slot62] = -1;
                gameState.saveData[slot63] = -1;
                gameState.saveData[slot64] = 17;
                gameState.saveData[slot65] = 17;
                gameState.saveData[slot66] = 17;
                gameState.saveData[slot67] = 17;
                gameState.saveData[slot68] = -1;
                gameState.saveData[slot69] = -1;
                gameState.saveData[slot70] = -1;
                gameState.saveData[slot71] = -1;
                gameState.saveData[slot72] = 17;
                gameState.saveData[slot73] = 17;
                gameState.saveData[slot74] = -1;
                gameState.saveData[slot75] = 17;
                gameState.saveData[slot76] = 17;
                gameState.saveData[slot77] = 17;
                gameState.saveData[slot78] = 17;
                gameState.saveData[slot79] = 17;
                gameState.saveData[slot80] = 3;
                gameState.saveData[slot81] = 0;
                gameState.saveData[slot82] = 0;
                gameState.saveData[slot83] = -1;
                gameState.saveData[slot84] = -1;
                gameState.saveData[slot85] = 0;
                gameState.saveData[slot86] = 0;
                gameState.saveData[slot87] = 0;
                // Holding fire when the save is created switches to an alternate starting state.
                // The header and slot 6 are changed, and slot 57 becomes 511.
                if (gameState.fireHeld) {
                    gameState.saveData[slot0] = altMagicHeader;
                    // 7936 is 0x1F00. After loading this gives hitCount = 31 and a level byte of
                    // 0, so level = -1.
                    gameState.saveData[slot6] = 7936;
                    // 开启全部九个标志位
                    gameState.saveData[slot57] = 1 | 2 | 4 | 8 | 0x10 | 0x20 | 0x40 | 0x80 | 0x100;
                }
            }
            //解析所有存档变量
            gameState.saveKey = gameState.saveData[slot0];
            gameState.sessionId = gameState.saveData[slot1];
            gameState.soundOn = gameState.saveData[slot3];
            gameState.difficulty4 = gameState.saveData[slot4];
            gameState.speedLevel = gameState.saveData[slot5];
            // The low byte holds level + 1, so a stored 0 gives level -1 and a stored 3 gives
            // level 2.
            gameState.level = (gameState.saveData[slot6] & 255) - 1;
            // Bits 8-15 go to both cellCode and hitCount, so the two fields start out equal
            // after every load.
            gameState.cellCode = gameState.hitCount = (gameState.saveData[slot6] & 65280) >> 8;
            // Slot 7 holds four bytes, least significant first, so gridHeight[0] comes from bits
            // 0-7 and gridHeight[3] from bits 24-31. Slots 8 and 9 use the same layout.
            gameState.gridHeight[0] = gameState.saveData[slot7] & 255;
            gameState.gridHeight[1] = (gameState.saveData[slot7] & 65280) >> 8;
            gameState.gridHeight[2] = (gameState.saveData[slot7] & 16711680) >> 16;
            gameState.gridHeight[3] = (gameState.saveData[slot7] & 0xff000000) >> 24;
            gameState.colors[0] = gameState.saveData[slot8] & 255;
            gameState.colors[1] = (gameState.saveData[slot8] & 65280) >> 8;
            gameState.colors[2] = (gameState.saveData[slot8] & 16711680) >> 16;
            gameState.colors[3] = (gameState.saveData[slot8] & 0xff000000) >> 24;
            // Slot 9 feeds counts, and storeSave writes counts back, so a value loaded here
            // survives the next save.
            gameState.counts[0] = gameState.saveData[slot9] & 255;
            gameState.counts[1] = (gameState.saveData[slot9] & 65280) >> 8;
            gameState.counts[2] = (gameState.saveData[slot9] & 16711680) >> 16;
            gameState.counts[3] = (gameState.saveData[slot9] & 0xff000000) >> 24;
            // Slot 10 splits into maxHp in the upper 16 bits and health in the lower 16 bits. Slot
            // 11 splits into armorLevel and boostBar the same way.
            gameState.maxHp = gameState.saveData[slot10] >> 16;
            gameState.health = gameState.saveData[slot10] & 65535;
            gameState.armorLevel = gameState.saveData[slot11] >> 16;
            gameState.boostBar = gameState.saveData[slot11] & 65535;
            // The low halves are also copied into animBar and bonusTick at load time. Later writes
            // to health and boostBar do not update the copies.
            gameState.animBar = gameState.health;
            gameState.bonusTick = gameState.boostBar;
            gameState.coins2 = gameState.saveData[slot12];
            gameState.coins = gameState.saveData[slot13];
            gameState.experience = gameState.saveData[slot14];
            gameState.timerB = gameState.saveData[slot15];
            //读取地图结构（每个值占3位，每槽位存10个）
            for (int j = 0; j < 5; j++) {
                for (int k1 = 0; k1 < 47; k1++) {
                    // The three masks for the cell's bit positions are ORed together to isolate
                    // its 3-bit group before that group is shifted down.
                    gameState.cellFlags[j][k1] = gameState.saveData[slot16 + j * 5 + k1 / 10] & gameState.bitValues[k1 % 10 * 3];
                    gameState.cellFlags[j][k1] = gameState.cellFlags[j][k1] | gameState.saveData[slot16 + j * 5 + k1 / 10] & gameState.bitValues[k1 % 10 * 3 + 1];
                    gameState.cellFlags[j][k1] = gameState.cellFlags[j][k1] | gameState.saveData[slot16 + j * 5 + k1 / 10] & gameState.bitValues[k1 % 10 * 3 + 2];
                    // For the first cell of each slot the offset is 0, so skipping the shift
                    // changes nothing.
                    if (k1 % 10 != 0) {
                        gameState.cellFlags[j][k1] = gameState.cellFlags[j][k1] >> k1 % 10 * 3;
                    }
                }
            }
            // Five 4-bit categoryTouched values are packed into bits 0-19. storeSave masks each one with 0xf, so
            // values above 15 lose their high bits.
            gameState.categoryTouched[0] = gameState.saveData[slot41] & 15;
            gameState.categoryTouched[1] = (gameState.saveData[slot41] & 240) >> 4;
            gameState.categoryTouched[2] = (gameState.saveData[slot41] & 3840) >> 8;
            gameState.categoryTouched[3] = (gameState.saveData[slot41] & 61440) >> 12;
            gameState.categoryTouched[4] = (gameState.saveData[slot41] & 983040) >> 16;
            // Slots 42 to 87 map one to one onto fields or array elements, with no packing.
            gameState.pendingCount = gameState.saveData[slot42];
            gameState.counts2[0] = gameState.saveData[slot43];
            gameState.counts2[1] = gameState.saveData[slot44];
            gameState.counts2[2] = gameState.saveData[slot45];
            gameState.counts2[3] = gameState.saveData[slot46];
            gameState.counts2[4] = gameState.saveData[slot47];
            gameState.flags[0] = gameState.saveData[slot48];
            gameState.flags[1] = gameState.saveData[slot49];
            gameState.flags[2] = gameState.saveData[slot50];
            gameState.flags[3] = gameState.saveData[slot51];
            gameState.flags[4] = gameState.saveData[slot52];
            gameState.flags[5] = gameState.saveData[slot53];
            gameState.needRedraw = gameState.saveData[slot54];
            gameState.animStep = gameState.saveData[slot55];
            gameState.animFrame = gameState.saveData[slot56];
            gameState.bits = gameState.saveData[slot57];
            gameState.bagSlots[0] = gameState.saveData[slot58];
            gameState.bagSlots[1] = gameState.saveData[slot59];
            gameState.bagSlots[2] = gameState.saveData[slot60];
            gameState.bagSlots[3] = gameState.saveData[slot61];
            gameState.bagSlots[4] = gameState.saveData[slot62];
            gameState.bagSlots[5] = gameState.saveData[slot63];
            gameState.bagSlots[6] = gameState.saveData[slot64];
            gameState.bagSlots[7] = gameState.saveData[slot65];
            gameState.bagSlots[8] = gameState.saveData[slot66];
            gameState.bagSlots[9] = gameState.saveData[slot67];
            gameState.bagSlots[10] = gameState.saveData[slot68];
            gameState.bagSlots[11] = gameState.saveData[slot69];
            gameState.bagSlots[12] = gameState.saveData[slot70];
            gameState.bagSlots[13] = gameState.saveData[slot71];
            gameState.bagSlots[14] = gameState.saveData[slot72];
            gameState.bagSlots[15] = gameState.saveData[slot73];
            gameState.slotKinds[0] = gameState.saveData[slot74];
            gameState.slotKinds[1] = gameState.saveData[slot75];
            gameState.slotKinds[2] = gameState.saveData[slot76];
            gameState.slotKinds[3] = gameState.saveData[slot77];
            gameState.slotKinds[4] = gameState.saveData[slot78];
            gameState.slotKinds[5] = gameState.saveData[slot79];
            gameState.chargeCount = gameState.saveData[slot80];
            // Prints each loaded slotKinds entry to standard output.
            for (i = 0; i < gameState.slotKinds.length; i++) {
                System.out.println("canvas.spitem[" + i + "]=========" + gameState.slotKinds[i]);
            }
            //初始化关卡与状态
            gameState.changeLevel(0);
            gameState.completed = gameState.saveData[slot81];
            gameState.actionLevel = gameState.saveData[slot82];
            gameState.equippedSlot = gameState.saveData[slot83];
            gameState.score = gameState.saveData[slot84];
            gameState.setupLeftSlot();
            gameState.setupRightSlot();
            gameState.collected[0] = gameState.saveData[slot85];
            gameState.collected[1] = gameState.saveData[slot86];
            gameState.collected[2] = gameState.saveData[slot87];
            //写回所有存档变量
            recordStore = RecordStore.openRecordStore(saveFileName, true);
            for (i = 0; i < slotCount; i++) {
                writeInt(saveBuffer, i * 4, gameState.saveData[i]);
            }
            // addRecord is used only when the store is still empty. In a fresh record store the
            // first added record gets ID 1, matching the ID that getRecord and setRecord use.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            } else {
                recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 存储存档 */
    void storeSave() {
        RecordStore recordStore;
        int i, j, k1;

        // Every field is first packed into saveData, and only then is the whole array converted to
        // bytes. Slots 3 to 5 are not assigned here, so they keep whatever saveData already held.
        gameState.saveData[slot0] = gameState.saveKey;
        gameState.saveData[slot1] = gameState.sessionId;
        gameState.saveData[slot2] = gameState.stageSeed;
        // Writing 0 to slot 6 makes the next load give level = -1 and hitCount = 0. This branch
        // is taken at level 4 with stage 32, or when state is 34.
        if ((gameState.level == 4 && gameState.cellCode == 32) || gameState.state == 34) {
            gameState.saveData[slot6] = 0;
        } else {
            // Low byte is level + 1 and the next byte is hitCount. Example: level 2 with
            // hitCount 5 stores 3 | 5 << 8 = 1283.
            gameState.saveData[slot6] = gameState.level + 1 | gameState.hitCount << 8;
        }
        // Each element must be 0-255 to survive a save and load. A larger value ORs into the
        // neighbouring byte; for example, gridHeight[0] = 300 would also set bit 8, which loadSave
        // reads as gridHeight[1].
        gameState.saveData[slot7] = gameState.gridHeight[0] | gameState.gridHeight[1] << 8 | gameState.gridHeight[2] << 16 | gameState.gridHeight[3] << 24;
        gameState.saveData[slot8] = gameState.colors[0] | gameState.colors[1] << 8 | gameState.colors[2] << 16 | gameState.colors[3] << 24;
        gameState.saveData[slot9] = gameState.counts[0] | gameState.counts[1] << 8 | gameState.counts[2] << 16 | gameState.counts[3] << 24;
        // health must be 0-65535, or it ORs into the maxHp half. Example: health 500 and maxHp 500
        // give 32768500, the same value as the new-game default.
        gameState.saveData[slot10] = gameState.health | gameState.maxHp << 16;
        gameState.saveData[slot11] = gameState.boostBar | gameState.armorLevel << 16;
        // This check comes after the two general writes so that, when state is 34, its values
        // replace theirs.
        if (gameState.state == 34) {
            // When state is 34, slot 10 stores maxHp in both halves and slot 11 keeps only
            // armorLevel with a zero low half. The low words are therefore not kept in that case.
            gameState.saveData[slot10] = gameState.maxHp | gameState.maxHp << 16;
            gameState.saveData[slot11] = gameState.armorLevel << 16;
        }
        gameState.saveData[slot12] = gameState.coins2;
        gameState.saveData[slot13] = gameState.coins;
        gameState.saveData[slot14] = gameState.experience;
        gameState.saveData[slot15] = gameState.timerB;
        for (j = 0; j < 5; j++) {
            for (k1 = 0; k1 < 47; k1++) {
                // The first cell of each 10-cell group assigns the slot outright. This clears the
                // bits left over from the previous save, which the following cells could not clear
                // with |=.
                if (k1 % 10 == 0) {
                    gameState.saveData[slot16 + j * 5 + k1 / 10] = gameState.cellFlags[j][k1];
                } else {
                    // Example: cell 13 is ORed into slot 16 + j*5 + 1 after a left shift of 9.
                    // Each cellFlags value must fit in 3 bits, or it overlaps the next cell's
                    // bits.
                    gameState.saveData[slot16 + j * 5 + k1 / 10] |= gameState.cellFlags[j][k1] << k1 % 10 * 3;
                }
            }
        }

        // The categoryTouched values are packed the same way loadSave unpacks them, 4 bits each from bit 0.
        gameState.saveData[slot41] = (gameState.categoryTouched[0] & 0xf) | (gameState.categoryTouched[1] & 0xf) << 4 | (gameState.categoryTouched[2] & 0xf) << 8 | (gameState.categoryTouched[3] & 0xf) << 12 | (gameState.categoryTouched[4] & 0xf) << 16;
        gameState.saveData[slot42] = gameState.pendingCount;

        gameState.saveData[slot43] = gameState.counts2[0];
        gameState.saveData[slot44] = gameState.counts2[1];
        gameState.saveData[slot45] = gameState.counts2[2];
        gameState.saveData[slot46] = gameState.counts2[3];
        gameState.saveData[slot47] = gameState.counts2[4];
        gameState.saveData[slot48] = gameState.flags[0];
        gameState.saveData[slot49] = gameState.flags[1];
        gameState.saveData[slot50] = gameState.flags[2];
        gameState.saveData[slot51] = gameState.flags[3];
        gameState.saveData[slot52] = gameState.flags[4];
        gameState.saveData[slot53] = gameState.flags[5];

        gameState.saveData[slot54] = gameState.needRedraw;
        gameState.saveData[slot55] = gameState.animStep;
        gameState.saveData[slot56] = gameState.animFrame;
        gameState.saveData[slot57] = gameState.bits;

        gameState.saveData[slot58] = gameState.bagSlots[0];
        gameState.saveData[slot59] = gameState.bagSlots[1];
        gameState.saveData[slot60] = gameState.bagSlots[2];
        gameState.saveData[slot61] = gameState.bagSlots[3];
        gameState.saveData[slot62] = gameState.bagSlots[4];
        gameState.saveData[slot63] = gameState.bagSlots[5];
        gameState.saveData[slot64] = gameState.bagSlots[6];
        gameState.saveData[slot65] = gameState.bagSlots[7];
        gameState.saveData[slot66] = gameState.bagSlots[8];
        gameState.saveData[slot67] = gameState.bagSlots[9];
        gameState.saveData[slot68] = gameState.bagSlots[10];
        gameState.saveData[slot69] = gameState.bagSlots[11];
        gameState.saveData[slot70] = gameState.bagSlots[12];
        gameState.saveData[slot71] = gameState.bagSlots[13];
        gameState.saveData[slot72] = gameState.bagSlots[14];
        gameState.saveData[slot73] = gameState.bagSlots[15];
        gameState.saveData[slot74] = gameState.slotKinds[0];
        gameState.saveData[slot75] = gameState.slotKinds[1];
        gameState.saveData[slot76] = gameState.slotKinds[2];
        gameState.saveData[slot77] = gameState.slotKinds[3];
        gameState.saveData[slot78] = gameState.slotKinds[4];
        gameState.saveData[slot79] = gameState.slotKinds[5];
        gameState.saveData[slot80] = gameState.chargeCount;
        gameState.saveData[slot81] = gameState.completed;
        gameState.saveData[slot82] = gameState.actionLevel;
        gameState.saveData[slot83] = gameState.equippedSlot;
        gameState.saveData[slot84] = gameState.score;
        gameState.saveData[slot85] = gameState.collected[0];
        gameState.saveData[slot86] = gameState.collected[1];
        gameState.saveData[slot87] = gameState.collected[2];
        try {
            // Here saveData is written without reading the store first, so all 88 slots come from
            // the values just packed.
            recordStore = RecordStore.openRecordStore(saveFileName, true);
            for (i = 0; i < slotCount; i++) {
                writeInt(saveBuffer, i * 4, gameState.saveData[i]);  // 转换为字节数组
            }
            // If the record exists, record 1 is overwritten. Otherwise it is created, so a save
            // works even before any load.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            } else {
                recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
            // Like the other writers, this closes the store before returning. Any record store
            // failure is printed and otherwise ignored, leaving saveData updated but the record
            // possibly unchanged.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This rewrites slots 0-5 and keeps the rest of the record as last loaded or stored, and only
     * when record 1 already exists. It never creates the record.
     */
    void storeHeader() {
        RecordStore recordStore;
        int i;
        try {
            // The store is opened even when it is empty, so on an empty store the call creates the
            // store and closes it again without writing anything.
            recordStore = RecordStore.openRecordStore(saveFileName, true);
            // The bytes come from saveData, so callers must update slots 0-5 there before
            // calling this.
            for (i = 0; i < 6; i++) {
                writeInt(saveBuffer, i * 4, gameState.saveData[i]);  // 转换为字节数组
            }
            if (recordStore.getNumRecords() > 0) {
                // The full 352-byte buffer is written. Bytes beyond the first six ints are
                // whatever saveBuffer last held from loadSave or storeSave.
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the save and rebuilds it from defaults through loadSave, which also reapplies every
     * unpacked field to gameState.
     */
    void resetSave() {
        RecordStore recordStore;

        try {
            recordStore = RecordStore.openRecordStore(saveFileName, true);
            if (recordStore.getNumRecords() > 0) {
                // The store must be closed before deleteRecordStore, which fails on a store that
                // is still open.
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(saveFileName);
                recordStore = null;
            } else {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            // After deletion the store is empty again, so loadSave takes its default branch,
            // including the fire-held variant, and then writes the fresh record.
            loadSave();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bytes are little-endian: offset holds bits 0-7 and offset + 3 holds bits 24-31. Each byte is
     * masked with 0xff, so a negative byte does not sign-extend into the higher bits. Example:
     * bytes 0x55, 0x01, 0, 0 give 0x155 = 341.
     */
    int readInt(byte b[], int offset) {
        int rs = 0;
        rs = (b[offset + 3] & 0xff) << 24;
        rs |= (b[offset + 2] & 0xff) << 16;
        rs |= (b[offset + 1] & 0xff) << 8;
        rs |= (b[offset] & 0xff);
        return rs;
    }

    /**
     * Reads two little-endian bytes into an int of 0 to 65535. Because of the masking the result
     * is never negative.
     */
    int readShort(byte b[], int offset) {
        int rs = 0;
        rs |= (b[offset + 1] & 0xff) << 8;
        rs |= (b[offset] & 0xff);
        return rs;
    }

    /**
     * This is the inverse of readInt, writing the least significant byte at offset. The unsigned
     * shift and the byte casts keep exactly 8 bits per position, so readInt(b, offset) returns v
     * unchanged.
     */
    void writeInt(byte b[], int offset, int v) {
        b[offset + 3] = (byte) (v >>> 24);
        b[offset + 2] = (byte) (v >> 16 & 0xff);
        b[offset + 1] = (byte) (v >> 8 & 0xff);
        b[offset + 0] = (byte) (v & 0xff);
    }

}
