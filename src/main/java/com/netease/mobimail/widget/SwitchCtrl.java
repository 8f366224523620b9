/*
 * Shows an on/off switch as a single ImageView inside a LinearLayout. It starts unchecked with the
 * closed drawable, and setState swaps the drawable and the checked flag together. Clicks on the
 * image go to a SwitchClickListener that holds this control.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.mobimail.R;

public class SwitchCtrl extends LinearLayout{
    OnSwitchChangedListener stateListener;
    ImageView switchImage;
    boolean checked = false;
    
    public SwitchCtrl(Context context) {
        super(context);
        initView(context);
    }

    public SwitchCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public void setStateChangeListener(OnSwitchChangedListener listener){
        this.stateListener = listener;
    }
    
    private void initView(Context context){
        switchImage = new ImageView(context);
        switchImage.setImageResource(R.drawable.bg_pref_switch_close);
        OnClickListener imageListener = new SwitchClickListener(this);
        switchImage.setOnClickListener(imageListener);
        addView(switchImage);
    }
    
    /**
     * Updates only the image and checked; the stored stateListener is not called from here.
     */
    public void setState(boolean isOpen){
        this.checked = isOpen;
        if(isOpen){
            switchImage.setImageResource(R.drawable.bg_pref_switch_open);
        }else{
            switchImage.setImageResource(R.drawable.bg_pref_switch_close);
        }
    }
    
    /**
     * Stretches the image over the whole control by turning the parent-relative bounds into local
     * size r - l by b - t.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        switchImage.layout(0,0, r - l, b - t);
    }

}
