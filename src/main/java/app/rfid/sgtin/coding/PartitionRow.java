package app.rfid.sgtin.coding;

/**
 * One row of the SGTIN partition table: for a partition value, the bit widths and decimal digit
 * counts of the company prefix and the item reference.
 */
public class PartitionRow {
    private final int partition;
    private final int companyBits;
    private final int companyDigits;
    private final int itemBits;
    private final int itemDigits;

    public PartitionRow(int partition, int companyBits, int companyDigits, int itemBits, int itemDigits) {
        this.partition = partition;
        this.companyBits = companyBits;
        this.companyDigits = companyDigits;
        this.itemBits = itemBits;
        this.itemDigits = itemDigits;
    }

    public int getPartition() {
        return partition;
    }

    public int getCompanyBits() {
        return companyBits;
    }

    public int getCompanyDigits() {
        return companyDigits;
    }

    public int getItemBits() {
        return itemBits;
    }

    public int getItemDigits() {
        return itemDigits;
    }
}
