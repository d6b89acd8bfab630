/*
 * Settings section with a grey underlined title header above a single RadioGroupSetting built from
 * the given enum class, active item and change listener.
 */
package com.miritix.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.widget.RadioGroup;

import com.miritix.ui.R;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.HeaderUnderline;

public class RadioSetting extends HeaderFooterDataSection {

    /**
     * Read once in the constructor when the header is built; changing the field later does not
     * restyle the header.
     */
    int headerColor = Color.parseColor("#999999");

    public <E extends Enum<E>> RadioSetting(Context context, String title,
                                            String activeItem, Class<E> data,
                                            RadioGroup.OnCheckedChangeListener onCheckedListener) {
        super(context);
        setHeader(new HeaderUnderline(R.layout.settings_header, title)
                .setColor(headerColor));
        RadioGroupSetting radioGroup = new RadioGroupSetting(data, activeItem);
        radioGroup.onCheckedChangeListener(onCheckedListener);
        setData(radioGroup);
    }
}
