package com.drametix.lib.reader.params;

import java.util.Locale;

/**
 * Inventory (dwell) and idle times of the radio's duty cycle, in milliseconds.
 */
public class DutyCycle {
    private final int inventoryTime;
    private final int idleTime;

    public DutyCycle(int inventoryTime, int idleTime) {
        this.inventoryTime = inventoryTime;
        this.idleTime = idleTime;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Inventory: %d ms, Idle: %d ms", inventoryTime, idleTime);
    }
}
