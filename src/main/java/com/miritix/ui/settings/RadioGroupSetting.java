/*
 * Renders the constants of an enum class as a radio group inside a settings section and reports
 * choices to an optional listener. Each bind rebuilds the buttons from the enum. Each button uses
 * its constant's position as view id and its toString as text and tag, and the button whose text
 * equals activeItem is checked. A pick updates activeItem to that button's text before the
 * listener runs, so later rebinds restore the choice.
 */
package com.miritix.ui.settings;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

public class RadioGroupSetting extends SimpleSection
        implements RadioGroup.OnCheckedChangeListener {

    private Class<?> data;
    private String activeItem;

    private RadioGroup.OnCheckedChangeListener checkedChangedistener;

    private boolean showLine = true;

    public <E extends Enum<E>> RadioGroupSetting(Class<E> data, String activeItem) {
        super(R.layout.settings_radio, R.id.radioGroup);
        this.data = data;
        this.activeItem = activeItem;
    }

    @Override
    public void bind(int groupPosition, View view) {
        new ViewBinder(view)
                .visibility(R.id.line, isShowLine());
        super.bind(groupPosition, view);
    }

    @Override
    public void bindView(int groupPosition, View view) {
        if(view instanceof RadioGroup) {
            final RadioGroup rg = (RadioGroup) view;
            // The listener is detached while the group is reset and emptied, so clearing the old
            // buttons is not reported as a user choice.
            rg.setOnCheckedChangeListener(null);
            rg.check(-1);
            rg.removeAllViews();
            rg.setOnCheckedChangeListener(this);
            int id = 0;
            int radioIndex = -1;
            for(Object o : data.getEnumConstants()) {
                RadioButton rb = new RadioButton(view.getContext());
                rb.setId(id);
                rb.setText(o.toString());
                rb.setTag(o.toString());
                rb.setButtonDrawable(new StateListDrawable());
                rb.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.custom_btn_radio_holo_light, 0);
                LinearLayout.LayoutParams p = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(0, 0, 0, 0);
                // Each button is inserted at index 0, so constants appear in reverse declaration
                // order, while ids still follow declaration order with the first constant at id 0.
                rg.addView(rb, 0, p);
                // Example: for an enum SMALL, MEDIUM, LARGE with activeItem "MEDIUM", radioIndex
                // becomes 1.
                if(o.toString().equals(activeItem)) {
                     radioIndex = id;
                }
                id++;
            }
            // Check the active item once the group has been laid out
            final int finalRadioIndex = radioIndex;
            if(finalRadioIndex > -1) {
                rg.post(new Runnable() {
                    @Override
                    public void run() {
                        rg.check(finalRadioIndex);
                    }
                });
            }
        }

        super.bindView(groupPosition, view);
    }

    public RadioGroupSetting onCheckedChangeListener(RadioGroup.OnCheckedChangeListener cl) {
        this.checkedChangedistener = cl;
        return this;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public RadioGroupSetting setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no listener set, activeItem is not updated either, so a rebind shows the value
        // given at construction.
        if(checkedChangedistener != null) {
            activeItem = ((RadioButton)group.findViewById(checkedId)).getText().toString();

            checkedChangedistener.onCheckedChanged(group, checkedId);
        }
    }
}
