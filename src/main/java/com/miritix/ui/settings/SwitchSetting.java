/*
 * A settings row with an on/off control whose state lives in the checked field rather than in the
 * view, so a recycled view shows the right state after each bind. bindView copies the field into
 * the view and wires the view back to onCheckedChanged. That method stores the new state and then
 * forwards it to the optional external listener. Subclasses override onCheckedChanged and call
 * super first to react to toggles.
 */
package com.miritix.ui.settings;

import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.StaticText;

public class SwitchSetting extends StaticText implements CompoundButton.OnCheckedChangeListener {

    private boolean checked;

    private CompoundButton.OnCheckedChangeListener onCheckChanged;

    boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public SwitchSetting setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SwitchSetting(String text, boolean checked) {
        super(R.layout.settings_switch, R.id.checkbox, text);
        this.checked = checked;
    }


    private boolean showLine = true;


    @Override
    public void bind(int groupPosition, View view) {
        new ViewBinder(view)
                .visibility(R.id.line, isShowLine());
        super.bind(groupPosition, view);
    }

    @Override
    public void bindView(int groupPosition, View view) {
        if(view instanceof CompoundButton) {
            CompoundButton cb = (CompoundButton) view;
            // Detach the listener while restoring the state so it is not reported as a change
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(isChecked());
            cb.setOnCheckedChangeListener(this);
        } else {
            // A view that is not a CompoundButton must implement Checkable, or this cast fails.
            // Such views get no change callback, so a click handler toggles them and reports the
            // new state with a null button.
            Checkable cb = (Checkable) view;
            cb.setChecked(isChecked());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Checkable cb = (Checkable) v;
                    cb.toggle();
                    onCheckedChanged(null, cb.isChecked());
                }
            });
        }
        // Applied on every bind, so a reused view always takes this row's enabled flag.
        view.setEnabled(enabled);
         super.bindView(groupPosition, view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setChecked(isChecked);
        if(onCheckChanged != null) onCheckChanged.onCheckedChanged(buttonView, isChecked);
    }

    public boolean isChecked() {
        return checked;
    }

    public SwitchSetting setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /**
     * Specify the listener to handle on/off clicks
     * @param onChecked Listener
     * @return This view for chaining
     */
    public SwitchSetting onCheckChanged(CompoundButton.OnCheckedChangeListener onChecked) {
        onCheckChanged = onChecked;
        return this;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public SwitchSetting setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }

}
