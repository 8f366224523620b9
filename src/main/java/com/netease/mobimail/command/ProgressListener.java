/*
 * Declares a start signal and progress reports carrying two or three int values.
 */
package com.netease.mobimail.command;

public abstract interface ProgressListener
{
  public abstract void onProgressFull(int paramInt1, int paramInt2, int paramInt3);

  public abstract void onProgress(int paramInt1, int paramInt2);

  public abstract void onStart();
}
