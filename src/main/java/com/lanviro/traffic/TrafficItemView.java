/*
 * Shows one traffic incident as a card: type, relative update time, description with direction,
 * town, severity and an optional share button. The constructors inflate `traffic_item_view` into
 * this layout and inject the child views. `loadData` then fills every field from an `Incident`.
 * Because the share button's visibility is applied only inside `loadData`, `setshowShare` has to
 * be called before it.
 */
package com.lanviro.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.DateUtils;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.lanviro.ui.core.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import tfr.Incident;

public class TrafficItemView extends RelativeLayout {

    private Incident data;

    @InjectView
    private RelativeLayout relativeContainer;

    @InjectView
    private TextView traffic_area;
    @InjectView
    private TextView traffic_severity_level;
    @InjectView
    private TextView traffic_timeago;
    @InjectView
    private TextView traffic_incident_description;
    @InjectView
    private TextView traffic_incident_title;

    @InjectView
    private ImageButton traffic_share_button;

    /**
     * Hidden by default; only callers that call `setshowShare(true)` get a visible button.
     */
    private boolean showShareButton = false;

    public TrafficItemView(Context context) {
        super(context);
        init(null, 0);
    }

    public TrafficItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TrafficItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setActive(){
        // Marks the container as selected for its state drawables, and does nothing if injection
        // left the field null.
        if(relativeContainer!=null){
            relativeContainer.setSelected(true);
        }
    }

    public void setshowShare(boolean f){
        showShareButton = f;
    }

    public ImageButton getShareButton(){
        return traffic_share_button;
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attaching to `this` makes the layout's views children of this view, so injection can
        // find them right after.
        LayoutInflater.from(getContext()).inflate(R.layout.traffic_item_view, this, true);
        InjectionUtils.injectView(this);
    }

    public void loadData(Incident data){
        this.data = data;

        traffic_incident_title.setText(data.getType());

        // `hh` with `a` reads a 12-hour clock plus an AM/PM marker, and the marker is matched in
        // the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

        // If the time is missing or does not parse, the exception is only printed and
        // `traffic_timeago` keeps whatever text it had before.
        try {
            Date d = df.parse(data.getLastUpdated());
            traffic_timeago.setText(DateUtils.toRelativeTimeString(d));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String msg = data.getDescription();
        // The direction is appended only when it is non-empty, so "Crash" with direction "North"
        // shows as "Crash : North".
        if(StringUtils.isNotEmpty(data.getDirection())){
            msg += " : "+data.getDirection();
        }

        traffic_incident_description.setText(msg);
        traffic_area.setText(data.getTown());
        traffic_severity_level.setText(data.getSeverity());
        // A later `setshowShare` call has no visible effect until the next `loadData`.
        traffic_share_button.setVisibility(showShareButton? View.VISIBLE : View.GONE);

    }

}
