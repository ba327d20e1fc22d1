package com.draravel.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The HoloColorPicker wheel, linked with this project's ValueBar. The library's picker only links
 * its own ValueBar, so the project's bar is kept here and given the colour changes that the wheel
 * and the saturation bar hand to a value bar.
 */
public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {

    private ValueBar valueBar;

    private final float[] hsv = new float[3];

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Links the value bar both ways and gives it the current colour.
     */
    public void addValueBar(ValueBar bar) {
        valueBar = bar;
        valueBar.setColorPicker(this);
        valueBar.setColor(getColor());
    }

    @Override
    public boolean hasValueBar() {
        return valueBar != null || super.hasValueBar();
    }

    /**
     * Called by the saturation bar when its colour changes.
     */
    @Override
    public void changeValueBarColor(int color) {
        super.changeValueBarColor(color);
        if (valueBar != null) {
            valueBar.setColor(color);
        }
    }

    /**
     * Also moves the value bar to the colour's value, as the library does for its own bar.
     */
    @Override
    public void setColor(int color) {
        super.setColor(color);
        if (valueBar != null) {
            Color.colorToHSV(color, hsv);
            valueBar.setValue(hsv[2]);
        }
    }
}
