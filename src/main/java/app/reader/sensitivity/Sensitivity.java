/*
 * Lists fixed sensitivity presets, each carrying six constants: index, minimum and maximum Q,
 * ratio, limit and delay, five of them exposed through getters.
 */
package app.reader.sensitivity;

public enum Sensitivity {

    Normal(0,100,100,100.0,40,0),
    High(1,40,45,90,100,10),
    Medium(2,30,35,80,100,25),
    Low(3,20,25,50,100,100),
    VeryLow(4,10,15,29,40,100),
    RG768BHigh(5,40,45,50,100,100),
    RG768BMedium(6,30,35,33.33,50,100),
    RG768BLow(7,20,25,28.57,40,100),
    RG768BVeryLow(8,10,15,16.67,40,150),
    RG768SHigh(9,40,45,91,100,10),
    RG768SMedium(10,30,35,80,100,25),
    RG768SLow(11,20,25,50,100,100),
    RG768SVeryLow(12,10,15,28.57,40,100),
    HT730High(13,40,45,91,100,10),
    HT730Medium(14,30,35,80,100,25),
    HT730Low(15,20,25,50,100,100),
    HT730VeryLow(16,10,15,28.57,40,100);


    private final int index;
    private final int minQ;
    private final int maxQ;
    private final double ratio;
    private final int limit;
    private final int delay;


    /**
     * Arguments follow that order; for example, High is index 1, minQ 40, maxQ 45, ratio 90.0,
     * limit 100, delay 10. Indexes run 0 to 16 in declaration order, every preset has minQ at most
     * maxQ, and int ratios widen to double.
     */
    Sensitivity(final int index, final int minQ, final int maxQ, final double ratio, final int limit, final int delay){
        this.index = index;
        this.minQ = minQ;
        this.maxQ = maxQ;
        this.ratio = ratio;
        this.limit = limit;
        this.delay = delay;
    }

    public double getRatio() {
        return ratio;
    }

    public int getDelay() {
        return delay;
    }

    public int getLimit() {
        return limit;
    }

    public int getMaxQ() {
        return maxQ;
    }

    public int getMinQ(){
        return minQ;
    }

}
