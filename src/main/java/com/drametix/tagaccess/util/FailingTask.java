package com.drametix.tagaccess.util;

/**
 * Runnable whose run never returns normally.
 */
public final class FailingTask implements Runnable {

  public static final FailingTask INSTANCE = new FailingTask();

  private FailingTask() {
    // No instantiation.
  }

  @Override
  public void run() {
    AppInit.init();
    // init() is not expected to return normally.
    throw null;
  }
}
