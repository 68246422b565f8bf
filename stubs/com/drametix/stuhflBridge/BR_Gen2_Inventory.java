// Stand-in for the native STUHFL bridge class BR_Gen2_Inventory (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gen2_Inventory {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int rssiMode;
        public long roundCnt;
        public int inventoryDelay;
        public int reportOptions;
        public IRunnerListener listener;
        public int tagListSizeMax;

        public Fields(int rssiMode, long roundCnt, int inventoryDelay, int reportOptions, IRunnerListener listener, int tagListSizeMax) {
            this.rssiMode = rssiMode;
            this.roundCnt = roundCnt;
            this.inventoryDelay = inventoryDelay;
            this.reportOptions = reportOptions;
            this.listener = listener;
            this.tagListSizeMax = tagListSizeMax;
        }
    }

    /** The reader streams the tags it finds; listener.Finished is called when the run ends. */
    protected int _RunnerStart(Fields pFields) {
        return BR_Link.runnerStart(BR_Record.encode(pFields), pFields.listener);
    }

    protected int _RunnerStop() {
        return BR_Link.runnerStop();
    }
}
