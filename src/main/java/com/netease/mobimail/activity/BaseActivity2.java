/*
 * Base activity that keeps the application's active counter, raising it in onCreate after the
 * super call and lowering it in onDestroy before the super call.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;

import com.netease.mobimail.MobiMailApplication;

public class BaseActivity2 extends android.support.v4.app.FragmentActivity {
  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    MobiMailApplication.incrementActive();
  }
  
  @Override
  protected void onDestroy() {
    MobiMailApplication.decrementActive();
    super.onDestroy();
  }
}
