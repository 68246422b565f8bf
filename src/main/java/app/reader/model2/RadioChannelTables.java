package app.reader.model2;

/**
 * Frequency channel tables written to the RM100's OEM data (50 rows of three words at OEM 188) for
 * the regions that share a MAC region code with another one: Vietnam (code 0, with USA) and Russia
 * (code 1, with Europe). A row is {config, PLL multiplier, PLL control}; config 0x03 marks an
 * enabled channel and 0 a disabled row. The multiplier counts 25 kHz steps of the channel frequency.
 */
public class RadioChannelTables {
    private static final int PLL_CONTROL = 0x00140700;

    /** 920.25 to 922.75 MHz, 500 kHz apart: rows 0 to 5. */
    public static final int[][] VIETNAM_CHANNELS = table(920250, 500, 6);

    /** 866.1 to 867.9 MHz, 200 kHz apart: rows 0 to 9. */
    public static final int[][] RUSSIA_CHANNELS = table(866100, 200, 10);

    private static int[][] table(int firstKHz, int stepKHz, int count) {
        int[][] rows = new int[50][3];
        for (int i = 0; i < count; i++) {
            rows[i][0] = 0x03;
            rows[i][1] = (firstKHz + i * stepKHz) / 25;
            rows[i][2] = PLL_CONTROL;
        }
        return rows;
    }
}
