package ru.draritix.netmonitorpro.model;

/**
 * Radio band of a channel number and the downlink frequency of GSM ARFCN, UARFCN, EARFCN and
 * NR-ARFCN, after the 3GPP tables (TS 45.005, TS 25.101/25.102, TS 36.101, TS 38.101-1/-2,
 * TS 38.104). Frequencies are in kHz; 0 means an unknown channel. The band lookups never return
 * null: an unknown channel gives a band named "-1" with duplex 0.
 */
public class RfBand {

    public static final int DUPLEX_UNKNOWN = 0;
    public static final int DUPLEX_FDD = 1;
    public static final int DUPLEX_TDD = 2;

    private static final RfBand UNKNOWN = new RfBand("-1", DUPLEX_UNKNOWN);

    private static final int F = DUPLEX_FDD;
    private static final int T = DUPLEX_TDD;

    /**
     * UTRA FDD, TS 25.101 Table 5.2: band, DL UARFCN first, last, DL offset (kHz).
     * F_DL = offset + 0.2 * N MHz.
     */
    private static final int[][] UMTS_FDD = {
            {1, 10562, 10838, 0},
            {2, 9662, 9938, 0},
            {3, 1162, 1513, 1575000},
            {4, 1537, 1738, 1805000},
            {5, 4357, 4458, 0},
            {6, 4387, 4413, 0},
            {7, 2237, 2563, 2175000},
            {8, 2937, 3088, 340000},
            {9, 9237, 9387, 0},
            {10, 3112, 3388, 1490000},
            {11, 3712, 3787, 736000},
            {12, 3842, 3903, -37000},
            {13, 4017, 4043, -55000},
            {14, 4117, 4143, -63000},
            {19, 712, 763, 735000},
            {20, 4512, 4638, -109000},
            {21, 862, 912, 1326000},
            {22, 4662, 5038, 2580000},
            {25, 5112, 5413, 910000},
            {26, 5762, 5913, -291000},
            {32, 6617, 6813, 131000},
    };

    /**
     * UTRA FDD additional channels, TS 25.101 Table 5.3: band, DL offset (kHz), channels.
     */
    private static final int[][] UMTS_FDD_ADDITIONAL = {
            {2, 1850100, 412, 437, 462, 487, 512, 537, 562, 587, 612, 637, 662, 687},
            {4, 1735100, 1887, 1912, 1937, 1962, 1987, 2012, 2037, 2062, 2087},
            {5, 670100, 1007, 1012, 1032, 1037, 1062, 1087},
            {7, 2105100, 2587, 2612, 2637, 2662, 2687, 2712, 2737, 2762, 2787, 2812, 2837, 2862,
                    2887, 2912},
            {10, 1430100, 3412, 3437, 3462, 3487, 3512, 3537, 3562, 3587, 3612, 3637, 3662, 3687},
            {12, -54900, 3932, 3957, 3962, 3987, 3992},
            {13, -64900, 4067, 4092},
            {14, -72900, 4167, 4192},
            {19, 720100, 787, 812, 837},
            {25, 674100, 6292, 6317, 6342, 6367, 6392, 6417, 6442, 6467, 6492, 6517, 6542, 6567,
                    6592},
    };

    /**
     * UTRA TDD 3.84 Mcps, TS 25.102: band letter, UARFCN first, last. F = N / 5 MHz. Checked
     * after the FDD tables, so ranges shared with FDD bands stay FDD.
     */
    private static final int[][] UMTS_TDD = {
            {'a', 9504, 9596},
            {'a', 10054, 10121},
            {'c', 9554, 9646},
            {'d', 12854, 13096},
            {'e', 11504, 11996},
            {'f', 9404, 9596},
            {'b', 9254, 9546},
            {'b', 9654, 9946},
    };

    /**
     * E-UTRA, TS 36.101 Table 5.7.3-1: band, F_DL_low (kHz), N_Offs-DL (first EARFCN), last EARFCN,
     * duplex. F_DL = F_DL_low + 0.1 * (N - N_Offs-DL) MHz. The downlink-only bands (29, 32, 67,
     * 69, 75, 76) are FDD bands in the spec.
     */
    private static final int[][] LTE = {
            {1, 2110000, 0, 599, F},
            {2, 1930000, 600, 1199, F},
            {3, 1805000, 1200, 1949, F},
            {4, 2110000, 1950, 2399, F},
            {5, 869000, 2400, 2649, F},
            {6, 875000, 2650, 2749, F},
            {7, 2620000, 2750, 3449, F},
            {8, 925000, 3450, 3799, F},
            {9, 1844900, 3800, 4149, F},
            {10, 2110000, 4150, 4749, F},
            {11, 1475900, 4750, 4949, F},
            {12, 729000, 5010, 5179, F},
            {13, 746000, 5180, 5279, F},
            {14, 758000, 5280, 5379, F},
            {17, 734000, 5730, 5849, F},
            {18, 860000, 5850, 5999, F},
            {19, 875000, 6000, 6149, F},
            {20, 791000, 6150, 6449, F},
            {21, 1495900, 6450, 6599, F},
            {22, 3510000, 6600, 7399, F},
            {23, 2180000, 7500, 7699, F},
            {24, 1525000, 7700, 8039, F},
            {25, 1930000, 8040, 8689, F},
            {26, 859000, 8690, 9039, F},
            {27, 852000, 9040, 9209, F},
            {28, 758000, 9210, 9659, F},
            {29, 717000, 9660, 9769, F},
            {30, 2350000, 9770, 9869, F},
            {31, 462500, 9870, 9919, F},
            {32, 1452000, 9920, 10359, F},
            {33, 1900000, 36000, 36199, T},
            {34, 2010000, 36200, 36349, T},
            {35, 1850000, 36350, 36949, T},
            {36, 1930000, 36950, 37549, T},
            {37, 1910000, 37550, 37749, T},
            {38, 2570000, 37750, 38249, T},
            {39, 1880000, 38250, 38649, T},
            {40, 2300000, 38650, 39649, T},
            {41, 2496000, 39650, 41589, T},
            {42, 3400000, 41590, 43589, T},
            {43, 3600000, 43590, 45589, T},
            {44, 703000, 45590, 46589, T},
            {45, 1447000, 46590, 46789, T},
            {46, 5150000, 46790, 54539, T},
            {47, 5855000, 54540, 55239, T},
            {48, 3550000, 55240, 56739, T},
            {49, 3550000, 56740, 58239, T},
            {50, 1432000, 58240, 59089, T},
            {51, 1427000, 59090, 59139, T},
            {52, 3300000, 59140, 60139, T},
            {53, 2483500, 60140, 60254, T},
            {65, 2110000, 65536, 66435, F},
            {66, 2110000, 66436, 67335, F},
            {67, 738000, 67336, 67535, F},
            {68, 753000, 67536, 67835, F},
            {69, 2570000, 67836, 68335, F},
            {70, 1995000, 68336, 68585, F},
            {71, 617000, 68586, 68935, F},
            {72, 461000, 68936, 68985, F},
            {73, 460000, 68986, 69035, F},
            {74, 1475000, 69036, 69465, F},
            {75, 1432000, 69466, 70315, F},
            {76, 1427000, 70316, 70365, F},
            {85, 728000, 70366, 70545, F},
            {87, 420000, 70546, 70595, F},
            {88, 422000, 70596, 70645, F},
    };

    /**
     * NR, TS 38.101-1 Table 5.4.2.3-1 and TS 38.101-2 Table 5.4.2.3-1: band, first and last DL
     * NR-ARFCN, duplex. Many ranges overlap (n77/n78/n48, n1/n65/n66, n2/n25, n41/n90, ...); the
     * first matching row wins, so the rows are ordered with the more widely used band of an
     * overlapping group first. The downlink-only bands (n29, n67, n75, n76) count as FDD.
     */
    private static final int[][] NR = {
            {1, 422000, 434000, F},
            {2, 386000, 398000, F},
            {3, 361000, 376000, F},
            {5, 173800, 178800, F},
            {7, 524000, 538000, F},
            {8, 185000, 192000, F},
            {12, 145800, 149200, F},
            {13, 149200, 151200, F},
            {20, 158200, 164200, F},
            {28, 151600, 160600, F},
            {14, 151600, 153600, F},
            {18, 172000, 175000, F},
            {24, 305000, 311800, F},
            {25, 386000, 399000, F},
            {26, 171800, 178800, F},
            {29, 143400, 145600, F},
            {30, 470000, 472000, F},
            {34, 402000, 405000, T},
            {38, 514000, 524000, T},
            {39, 376000, 384000, T},
            {40, 460000, 480000, T},
            {41, 499200, 537999, T},
            {46, 743334, 795000, T},
            {47, 790334, 795000, T},
            {75, 286400, 303400, F},
            {76, 285400, 286400, F},
            {50, 286400, 303400, T},
            {51, 285400, 286400, T},
            {53, 496700, 499000, T},
            {66, 422000, 440000, F},
            {65, 422000, 440000, F},
            {67, 147600, 151600, F},
            {70, 399000, 404000, F},
            {71, 123400, 130400, F},
            {74, 295000, 303600, F},
            {78, 620000, 653333, T},
            {77, 620000, 680000, T},
            {48, 636667, 646666, T},
            {79, 693334, 733333, T},
            {85, 145600, 149200, F},
            {90, 499200, 538000, T},
            {96, 795000, 875000, T},
            {100, 183880, 185000, F},
            {101, 380000, 382000, T},
            {104, 828334, 875000, T},
            {105, 122400, 130400, F},
            {257, 2054166, 2104165, T},
            {258, 2016667, 2070832, T},
            {259, 2270833, 2337499, T},
            {260, 2229166, 2279165, T},
            {261, 2070833, 2084999, T},
            {262, 2399166, 2415832, T},
    };

    /**
     * The usual name in MHz of a WCDMA, LTE or NR band number; numbers of the three that stand
     * for the same frequencies share a row.
     */
    private static final int[][] BAND_MHZ = {
            {1, 2100}, {2, 1900}, {3, 1800}, {4, 1700}, {5, 850}, {7, 2600}, {8, 900},
            {12, 700}, {13, 700}, {14, 700}, {17, 700}, {18, 800}, {19, 800}, {20, 800},
            {25, 1900}, {26, 850}, {28, 700}, {32, 1500}, {38, 2600}, {40, 2300}, {41, 2500},
            {42, 3500}, {66, 1700}, {71, 600}, {77, 3700}, {78, 3500}, {79, 4700},
    };

    private final String mName;
    private final int mDuplex;

    private RfBand(String name, int duplex) {
        mName = name;
        mDuplex = duplex;
    }

    /**
     * Band name: "900", "1800", "850", "1900"... for GSM, the 3GPP band number for WCDMA ("1"),
     * LTE ("3") and NR ("78"), the band letter for UTRA TDD; "-1" when unknown.
     */
    public String getName() {
        return mName;
    }

    /** 1 FDD, 2 TDD, 0 unknown. */
    public int getDuplex() {
        return mDuplex;
    }

    /** The MHz name of a band number ("20" gives "800"); a band with no row keeps its name. */
    public static String getMhzName(String band) {
        for (int[] row : BAND_MHZ) {
            if (Integer.toString(row[0]).equals(band)) return Integer.toString(row[1]);
        }
        return band;
    }

    // GSM

    /** GSM band of an ARFCN; 512..885 is DCS 1800 (PCS 1900 shares 512..810). */
    public static RfBand getGsmBandFromArfcn(int arfcn) {
        String name;
        if (arfcn >= 0 && arfcn <= 124) name = "900";
        else if (arfcn >= 955 && arfcn <= 1023) name = "900";
        else if (arfcn >= 128 && arfcn <= 251) name = "850";
        else if (arfcn >= 259 && arfcn <= 293) name = "450";
        else if (arfcn >= 306 && arfcn <= 340) name = "480";
        else if (arfcn >= 438 && arfcn <= 511) name = "750";
        else if (arfcn >= 512 && arfcn <= 885) name = "1800";
        else return UNKNOWN;
        return new RfBand(name, DUPLEX_FDD);
    }

    /** GSM downlink frequency in kHz, TS 45.005 §2; 512..885 as DCS 1800. */
    public static int getGsmDlFreqFromArfcn(int arfcn) {
        if (arfcn >= 0 && arfcn <= 124) return 935000 + 200 * arfcn;
        if (arfcn >= 955 && arfcn <= 1023) return 935000 + 200 * (arfcn - 1024);
        if (arfcn >= 128 && arfcn <= 251) return 869200 + 200 * (arfcn - 128);
        if (arfcn >= 259 && arfcn <= 293) return 460600 + 200 * (arfcn - 259);
        if (arfcn >= 306 && arfcn <= 340) return 489000 + 200 * (arfcn - 306);
        if (arfcn >= 438 && arfcn <= 511) return 777200 + 200 * (arfcn - 438);
        if (arfcn >= 512 && arfcn <= 885) return 1805200 + 200 * (arfcn - 512);
        return 0;
    }

    /** PCS 1900 downlink frequency in kHz for ARFCN 512..810. */
    public static int getPcs1900DlFreqFromArfcn(int arfcn) {
        if (arfcn >= 512 && arfcn <= 810) return 1930200 + 200 * (arfcn - 512);
        return 0;
    }

    // UMTS

    public static RfBand getUmtsBandFromArfcn(int uarfcn) {
        for (int[] row : UMTS_FDD) {
            if (uarfcn >= row[1] && uarfcn <= row[2]) {
                return new RfBand(Integer.toString(row[0]), DUPLEX_FDD);
            }
        }
        int[] additional = findUmtsAdditional(uarfcn);
        if (additional != null) {
            return new RfBand(Integer.toString(additional[0]), DUPLEX_FDD);
        }
        for (int[] row : UMTS_TDD) {
            if (uarfcn >= row[1] && uarfcn <= row[2]) {
                return new RfBand(String.valueOf((char) row[0]), DUPLEX_TDD);
            }
        }
        return UNKNOWN;
    }

    /** UMTS downlink frequency in kHz of a DL UARFCN. */
    public static int getUmtsDlFreqFromArfcn(int uarfcn) {
        for (int[] row : UMTS_FDD) {
            if (uarfcn >= row[1] && uarfcn <= row[2]) {
                return row[3] + 200 * uarfcn;
            }
        }
        int[] additional = findUmtsAdditional(uarfcn);
        if (additional != null) {
            return additional[1] + 200 * uarfcn;
        }
        for (int[] row : UMTS_TDD) {
            if (uarfcn >= row[1] && uarfcn <= row[2]) {
                return 200 * uarfcn;
            }
        }
        return 0;
    }

    private static int[] findUmtsAdditional(int uarfcn) {
        for (int[] row : UMTS_FDD_ADDITIONAL) {
            for (int i = 2; i < row.length; i++) {
                if (row[i] == uarfcn) return row;
            }
        }
        return null;
    }

    // LTE

    public static RfBand getLteBandFromArfcn(int earfcn) {
        int[] row = findRow(LTE, earfcn, 2, 3);
        if (row == null) return UNKNOWN;
        return new RfBand(Integer.toString(row[0]), row[4]);
    }

    /** LTE downlink frequency in kHz of a DL EARFCN. */
    public static int getLteDlFreqFromArfcn(int earfcn) {
        int[] row = findRow(LTE, earfcn, 2, 3);
        if (row == null) return 0;
        return row[1] + 100 * (earfcn - row[2]);
    }

    // NR

    public static RfBand getNrBandFromArfcn(int nrarfcn) {
        int[] row = findRow(NR, nrarfcn, 1, 2);
        if (row == null) return UNKNOWN;
        return new RfBand(Integer.toString(row[0]), row[3]);
    }

    /** NR frequency in kHz of an NR-ARFCN, global frequency raster (TS 38.104 §5.4.2.1). */
    public static int getNrDlFreqFromArfcn(int nrarfcn) {
        if (nrarfcn >= 0 && nrarfcn < 600000) return 5 * nrarfcn;
        if (nrarfcn >= 600000 && nrarfcn < 2016667) return 3000000 + 15 * (nrarfcn - 600000);
        if (nrarfcn >= 2016667 && nrarfcn <= 3279165) return 24250080 + 60 * (nrarfcn - 2016667);
        return 0;
    }

    private static int[] findRow(int[][] table, int channel, int first, int last) {
        for (int[] row : table) {
            if (channel >= row[first] && channel <= row[last]) return row;
        }
        return null;
    }
}
