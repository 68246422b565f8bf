/*
 * Runnable wrapper whose run calls startRfidScheduler on the ReaderManager given to the
 * constructor.
 */
package com.drametix.tagaccess.device;

public final class ReaderStartTask implements Runnable
{

    public final ReaderManager service;

    public ReaderStartTask(ReaderManager service) {
        this.service = service;
    }

    @Override
    public final void run() {
    service.startRfidScheduler();
    }
}
