/*
 * Shared constant tables for the game: language codes, phone-keypad letter groups, key code rows,
 * per-level tile id and parameter rows, default counts, and integer sine and cosine tables for
 * whole degrees. The only method, buildSineTable, fills sineTable once when the interface is
 * initialized. All fields are implicitly public static final. The arrays themselves can still be
 * written through, so changing any element changes it for every reader.
 */
package unnamed;

/**
 * Declares no abstract methods, so a class can implement it just to use these table names
 * unqualified.
 */
public interface GameTables {

    /**
     * Seven codes, all two letters except the last, which joins two codes with no separator, so
     * lookups must use exactly that form.
     */
    public static final String[] languageCodes = new String[]{"en", "fr", "it", "de", "es", "pt", "ptbr"};

    /**
     * Keypad letter mappings, indexed by digit.
     */
    public final static char keypadLetters[][] =
            {
                    {'0'},                     // '0'
                    {'1'},                     // '1'
                    {'A', 'B', 'C', '2'},      // '2'
                    {'D', 'E', 'F', '3'},      // '3'
                    {'G', 'H', 'I', '4'},      // '4'
                    {'J', 'K', 'L', '5'},      // '5'
                    {'M', 'N', 'O', '6'},      // '6'
                    {'P', 'Q', 'R', 'S', '7'}, // '7'
                    {'T', 'U', 'V', '8'},      // '8'
                    {'W', 'X', 'Y', 'Z', '9'}, // '9'
            };

    /**
     * A single row of six codes, so any row index other than 0 is out of range.
     */
    public static final int pressedKeyCodes[][] =
            new int[][]
                    {
                            new int[]{4100, 4097, 4101, 4098, 5123, 5121},
                    };

    // alternate key codes
    public static final int altKeyCodes[][] =
            new int[][]
                    {
                            new int[]{6144 + 6, 6144 + 2, 6144 + 7, 6144 + 3},
                    };

    /**
     * Twenty rows whose length grows by two at rows 3, 5, 10 and 15 (2, 4, 6, 8, then 10 entries).
     * Each longer row repeats the previous one and appends a new pair, so a higher row index gives
     * a cumulative set. Rows differ in size, so callers must use each row's own length.
     */
    public static final int tileIdRows[][] = new int[][]{
            {5122, 5120},
            {5122, 5120},
            {5122, 5120},
            {5122, 5120, 3075, 3073},
            {5122, 5120, 3075, 3073},
            {5122, 5120, 3075, 3073, 3074, 3072},
            {5122, 5120, 3075, 3073, 3074, 3072},
            {5122, 5120, 3075, 3073, 3074, 3072},
            {5122, 5120, 3075, 3073, 3074, 3072},
            {5122, 5120, 3075, 3073, 3074, 3072},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048, 4099, 4096},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048, 4099, 4096},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048, 4099, 4096},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048, 4099, 4096},
            {5122, 5120, 3075, 3073, 3074, 3072, 2049, 2048, 4099, 4096},
    };

    /**
     * level params table
     */
    public static final int levelParams[][] = new int[][]{
            {10, 3, 5, 1, 1, 20, 10, 1, 1},
            {10, 5, 5, 1, 1, 20, 10, 1, 1},
            {13, 7, 5, 1, 1, 20, 10, 1, 1},
            {15, 9, 5, 2, 2, 25, 10, 2, 2},
            {18, 11, 5, 2, 2, 25, 10, 2, 2},
            {18, 13, 5, 2, 2, 25, 12, 2, 2},
            {20, 15, 4, 2, 2, 35, 12, 2, 2},
            {20, 16, 4, 2, 2, 35, 12, 2, 2},
            {20, 17, 4, 2, 2, 35, 15, 2, 2},
            {25, 18, 4, 2, 2, 35, 15, 2, 2},
            {20, 15, 4, 2, 2, 40, 15, 2, 2},
            {20, 16, 4, 3, 3, 40, 15, 3, 3},
            {20, 16, 4, 3, 3, 40, 18, 3, 3},
            {20, 16, 4, 3, 3, 45, 18, 3, 3},
            {22, 17, 4, 3, 3, 45, 18, 3, 3},
            {22, 17, 4, 3, 3, 45, 18, 3, 3},
            {24, 18, 4, 3, 3, 50, 20, 3, 3},
            {24, 18, 4, 3, 3, 50, 20, 3, 3},
            {24, 19, 4, 3, 3, 55, 20, 3, 3},
            {24, 20, 4, 3, 3, 55, 20, 3, 3},

    };

    /**
     * Eight entries, so valid indexes run from 0 to 7.
     */
    public static final int[] defaultCounts = new int[]{
            10,
            20,
            15,
            12,
            18,
            10,
            10,
            10,
    };
    /**
     * pre computed 90 degree sine table in domain 0..90<br>
     * the values are scaled up 10000 times
     */
    static int[] buildSineTable() {
        // 91 slots hold whole degrees 0 through 90 inclusive; any index outside 0..90 throws
        // ArrayIndexOutOfBoundsException.
        int[] _sineTable = new int[91];

        // Zero degrees maps to 0, the table's minimum; values rise strictly toward index 90.
        _sineTable[0] = 0;
        _sineTable[1] = 174;
        _sineTable[2] = 349;
        _sineTable[3] = 523;
        _sineTable[4] = 697;
        _sineTable[5] = 871;
        _sineTable[6] = 1045;
        _sineTable[7] = 1218;
        _sineTable[8] = 1391;
        _sineTable[9] = 1564;
        _sineTable[10] = 1736;
        _sineTable[11] = 1907;
        _sineTable[12] = 2078;
        _sineTable[13] = 2248;
        _sineTable[14] = 2418;
        _sineTable[15] = 2587;
        _sineTable[16] = 2755;
        _sineTable[17] = 2922;
        _sineTable[18] = 3089;
        _sineTable[19] = 3254;
        _sineTable[20] = 3419;
        _sineTable[21] = 3582;
        _sineTable[22] = 3744;
        _sineTable[23] = 3905;
        _sineTable[24] = 4065;
        _sineTable[25] = 4224;
        _sineTable[26] = 4382;
        _sineTable[27] = 4538;
        _sineTable[28] = 4693;
        _sineTable[29] = 4846;
        // Index 30 holds 4998, so a length of 200 times this value, divided by 10000, gives 99 in
        // integer arithmetic.
        _sineTable[30] = 4998;
        _sineTable[31] = 5148;
        _sineTable[32] = 5297;
        _sineTable[33] = 5444;
        _sineTable[34] = 5589;
        _sineTable[35] = 5733;
        _sineTable[36] = 5875;
        _sineTable[37] = 6016;
        _sineTable[38] = 6154;
        _sineTable[39] = 6291;
        _sineTable[40] = 6425;
        _sineTable[41] = 6558;
        _sineTable[42] = 6689;
        _sineTable[43] = 6817;
        _sineTable[44] = 6944;
        // Index 45 holds 7068, which is 0.7068 after dividing by 10000.
        _sineTable[45] = 7068;
        _sineTable[46] = 7191;
        _sineTable[47] = 7311;
        _sineTable[48] = 7429;
        _sineTable[49] = 7544;
        _sineTable[50] = 7658;
        _sineTable[51] = 7769;
        _sineTable[52] = 7877;
        _sineTable[53] = 7984;
        _sineTable[54] = 8087;
        _sineTable[55] = 8189;
        _sineTable[56] = 8288;
        _sineTable[57] = 8384;
        _sineTable[58] = 8478;
        _sineTable[59] = 8569;
        _sineTable[60] = 8658;
        _sineTable[61] = 8744;
        _sineTable[62] = 8827;
        _sineTable[63] = 8908;
        _sineTable[64] = 8985;
        _sineTable[65] = 9061;
        _sineTable[66] = 9133;
        _sineTable[67] = 9203;
        _sineTable[68] = 9270;
        _sineTable[69] = 9334;
        _sineTable[70] = 9395;
        _sineTable[71] = 9453;
        _sineTable[72] = 9509;
        _sineTable[73] = 9561;
        _sineTable[74] = 9611;
        _sineTable[75] = 9658;
        _sineTable[76] = 9701;
        _sineTable[77] = 9742;
        _sineTable[78] = 9780;
        _sineTable[79] = 9815;
        _sineTable[80] = 9847;
        _sineTable[81] = 9876;
        _sineTable[82] = 9902;
        _sineTable[83] = 9925;
        _sineTable[84] = 9944;
        _sineTable[85] = 9961;
        _sineTable[86] = 9975;
        _sineTable[87] = 9986;
        _sineTable[88] = 9994;
        _sineTable[89] = 9998;
        // Ninety degrees gives the full scale 10000, that is 1.0, the largest value in the table.
        _sineTable[90] = 10000;

        // A new array is built on every call, so each call returns an independent copy; only
        // sineTable below is shared.
        return _sineTable;
    }


    /**
     * Filled once during interface initialization and shared by all readers; its elements are
     * writable, so changing one changes every later lookup.
     */
    static final int[] sineTable = buildSineTable();


    /**
     * pre computed 90 degree cosine table in domain 0..90<br>
     * the values are scaled up 10000 times
     */
    static final int cosineTable[] = new int[]{
            10000, 9998, 9994, 9986, 9976, 9962, 9945, 9926, 9903, 9877, 9848, 9816,
            9782, 9744, 9703, 9660, 9613, 9563, 9511, 9456, 9398, 9336, 9273,
            9206, 9136, 9064, 8989, 8911, 8831, 8747, 8662, 8573, 8482, 8388, 8292,
            8193, 8092, 7988, 7882, 7774, 7663, 7549, 7434, 7316, 7196, 7074, 6950,
            6823, 6694, 6564, 6431, 6297, 6160, 6022, 5882, 5740, 5596, 5451, 5304,
            5155, 5005, 4853, 4700, 4545, 4389, 4231, 4073, 3913, 3752, 3589, 3426,
            3262, 3096, 2930, 2763, 2595, 2426, 2256, 2086, 1915, 1743, 1571, 1399,
            1226, 1053, 879, 705, 531, 357, 182, 8,
    };

    /**
     * Keypad letters map.
     */
    public final static String[][] keypadLetterMap =
            {{"1", " "}, {"2", "abc"}, {"3", "def"}, {"4", "ghi"}, {"5", "jkl"},
            {"6", "mno"}, {"7", "pqrs"}, {"8", "tuv"}, {"9", "wxyz"}, {"0", " "},
            {" ", "#"},
            };

}
