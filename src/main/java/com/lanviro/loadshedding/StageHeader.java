/*
 * Banner view that shows the current and upcoming load-shedding stage and hides itself when there
 * is nothing to report. On creation it inflates its layout, injects its views and shows the stage
 * last kept by LoadSheddingApi. After that, EVENT_STATUS_CHANGE events from the poller refresh it
 * and the dismiss event hides it. Tapping the banner opens the package named by GRIDWATCH_PKG, or
 * that package's store page when it is not installed.
 */
package com.lanviro.loadshedding;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.EventBus;
import app.StringUtils;
import app.lifecycle.UiLifecycleController;

import com.miritix.Formats;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.services.Stage;
import com.miritix.services.StageResult;
import com.miritix.ui.config.DeepLinkRoute;
import com.lanviro.ui.core.R;

public class StageHeader extends FrameLayout {

    public static final String GRIDWATCH_PKG = "com.lanviro.loadshedding";

    private static final String EVENT_DISMISS = StageHeader.class.getName() + ".EVENT_DISMISS";

    @InjectView
    View dismiss;

    @InjectView
    TextView text;

    public StageHeader(Context context) {
        super(context);
        init();
    }

    public StageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StageHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StageHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflation comes first so the child views exist when injectClass fills the @InjectView
        // fields.
        addView(inflater.inflate(R.layout.loadshedding_stage_header, this, false));
        InjectionUtils.injectClass(this, this, FrameLayout.class);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeepLinkRoute.isPackageInstalled(GRIDWATCH_PKG, getContext())) {
                    DeepLinkRoute.openPackage(GRIDWATCH_PKG, getContext());
                } else {
                    DeepLinkRoute.openStore(GRIDWATCH_PKG, getContext());
                }
            }
        });

        if (isInEditMode()) {
            // In the layout editor no app services are used and the banner is simply hidden.
            updateUi(null);
        } else {
            dismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss event goes over the app-wide bus, so one tap hides every
                    // registered header until the next status change shows it again.
                    App.events().trigger(EVENT_DISMISS, null);

                }
            });

            // findParentController casts the context, so this view must be created with a context
            // that implements UiLifecycleController or the cast throws.
            if (findParentController() != null) {
                // Listeners are registered on the global bus per view instance and removed when
                // the hosting screen is destroyed.
                App.managedEvent(findParentController(), LoadSheddingApi.EVENT_STATUS_CHANGE, new EventBus.Listener() {
                    @Override
                    public void onEvent(String key, Object data) {
                        App.log().debug(this, "status change event");
                        updateUi((StageResult) data);
                    }
                });
                App.managedEvent(findParentController(), EVENT_DISMISS, new EventBus.Listener() {
                    @Override
                    public void onEvent(String key, Object data) {
                        App.log().debug(this, "dismiss");
                        updateUi(null);
                    }
                });
            }

            // Shows the stage from the last successful fetch at once. That value is null, and the
            // banner stays hidden, until a fetch has completed.
            updateUi(LoadSheddingApi.getCurrentStage());
        }
    }

    private UiLifecycleController findParentController() {
        return (UiLifecycleController) getContext();
    }

    public void updateUi(StageResult stage) {

        try {

            // Hidden when there is no result, or when the current stage is None and the next stage
            // is None or null.
            if (stage == null || (stage.getCurrentStage() == Stage.None
                    && (stage.getNextStage() == null || stage.getNextStage() == Stage.None))) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);

                String content = "";
                if (stage.getCurrentStage() != Stage.None) {
                    content = String.format("Stage %s in progress", LoadSheddingUtils.getStageDisplay(stage.getCurrentStage()));
                }
                // The next stage is added only when it is a real stage whose start is still in the
                // future, and it is printed with the enum's own string rather than
                // getStageDisplay. Example: current None with a next stage whose start has already
                // passed leaves the banner visible with empty text.
                if (stage.getNextStage() != null && stage.getNextStage() != Stage.None && stage.getNextStageStartTime() != null && stage.getNextStageStartTime().getDate().getTime() > System.currentTimeMillis()) {
                    if (StringUtils.isNotEmpty(content)) {
                        content += " - ";
                    }
                    content += String.format("Stage %s from %s", stage.getNextStage(), Formats.time(stage.getNextStageStartTime().getDate()));
                }
                text.setText(content);
                // Selecting the TextView lets a marquee ellipsize scroll.
                text.setSelected(true);
            }
        } catch (Exception e) {
            App.log().error(this, e);
        }

    }

}
