/*
 * Toggles a SwitchCtrl on click: it flips the checked flag, swaps the switch image to the open or
 * closed drawable, then notifies the state listener if one is set.
 */
package com.netease.mobimail.widget;

import android.view.View;

import com.netease.mobimail.R;

class SwitchClickListener implements View.OnClickListener
{
    final SwitchCtrl switchCtrl;
    
    SwitchClickListener(SwitchCtrl switchCtrl)
    {
        this.switchCtrl = switchCtrl;
    }
    
    @Override
    public void onClick(View v)
    {
        if (switchCtrl.checked)
        {
            switchCtrl.checked = false;
            switchCtrl.switchImage.setImageResource(R.drawable.bg_pref_switch_close);
        }
        else
        {
            switchCtrl.checked = true;
            switchCtrl.switchImage.setImageResource(R.drawable.bg_pref_switch_open);
        }
        // The listener receives the new state after the image already matches it.
        if (switchCtrl.stateListener != null)
        {
            switchCtrl.stateListener.onCheckedChanged(switchCtrl.checked);
        }
    }
}
