/*
 * Text row that keeps a format string and optional arguments. At bind time it formats them and
 * writes the result into a TextView, either the bound view itself or its R.id.text child. Text
 * that contains a closing tag is rendered as HTML.
 */
package com.miritix.ui.sections;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.miritix.app.App;
import com.miritix.ui.R;

public class StaticText extends SimpleSection {

    protected Object[] vals;
    protected String text;

    public StaticText(int layout, String text, Object... vals) {
        // Assigns the text directly: null is kept and no change fires. The subView constructor
        // goes through setText instead.
        super(layout, View.NO_ID);
        this.text = text;
        this.vals = vals;
    }

    public StaticText(int layout, int subView, String text, Object... vals) {
        super(layout, subView);
        setText(text);
        this.vals = vals;
    }

    @Override
    public void bindView(int position, View convertView) {
        // Example: "%d items" with vals {3} gives "3 items". With no vals, the text is used
        // unformatted, so a literal % stays as written.
        String str = vals != null && vals.length > 0 ? String.format(getText(), vals) : getText();
        // Check if the view has a text view sub view that we should used
        View textView = convertView;
        if (!(convertView instanceof TextView)) {
            View _textView = convertView.findViewById(R.id.text);
            if (_textView != null && _textView instanceof TextView) {
                textView = _textView;
            }
        }
        // update the text view with our text
        if (textView instanceof TextView) {
            // Null text is shown as an empty string.
            str = str == null ? "" : str;
            TextView text = (TextView) textView;
            // When the view has no layout params, the text is not set and a warning is logged.
            if (text.getLayoutParams() == null) {
                App.log().warn(
                    this, "bind failed - layout params null... text not set: %s", str
                );
                return;
            }
            // Checks for > 0, so a string that starts with "</" is not rendered as HTML. Example:
            // "<b>x</b>" has "</" at index 4, so it is rendered as HTML.
            if (str.indexOf("</") > 0) {
                text.setText(Html.fromHtml(str));
            } else {
                text.setText(str);
            }
        } else {
            App.log().warn(
                this, "bind failed: %s was not an instance of %s",
                                      convertView.getClass().getName(),
                                      TextView.class.getName()
            );
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Stores null as "" and fires a change, so listeners see the new text.
        this.text = text == null ? "" : text;
        fireChanged();
    }
}
