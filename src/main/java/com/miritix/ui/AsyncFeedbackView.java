/*
 * A FrameLayout that swaps in one inflated view per FeedbackState, or hides itself for Hidden. In
 * overlay mode it pads and backgrounds that view and hides it again after a timeout. Views come
 * from a per-state map of layout ids unless a separate FeedbackStateMapper returns one. Clicks on
 * three action ids reach this view's own empty handler and then an optional external handler. The
 * three-argument setState posts its work through Ui.runOnUiThread, while the five-argument form
 * does the same work on the calling thread and reports the auto-hide through a callback.
 * setShowAsOverlay must be called before setState, since the flag is read while the state's view
 * is built.
 */
package com.miritix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.Callback;

import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Shows feedback for async operations. initially progress, catched exceptions, ...
 * <p/>
 */
public class AsyncFeedbackView extends FrameLayout implements FeedbackStateMapper, FeedbackActionHandler
{
    /**
     * Milliseconds an overlay state stays up before it is hidden.
     */
    private static final int OVERLAY_TIMEOUT = 3000;
    FeedbackActionHandler actionHandler;
    /**
     * Default layout per state. Hidden has no entry, because setState returns before inflating
     * anything for it.
     */
    Map<FeedbackState, Integer> layoutMap = new HashMap<FeedbackState, Integer>();
    private FeedbackState state = FeedbackState.Hidden;
    private boolean showFeedbackAsOverlay;
    private OnClickListener actionClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both handlers receive the state that is current at click time, with this view's own
            // hook first.
            onActionClick(v.getId(), v, state);

            if(actionHandler != null)
                actionHandler.onActionClick(v.getId(), v, state);
        }
    };
    /**
     * While the mapper is this view itself, only layoutMap is used. Setting another mapper makes
     * it the first source of views and the target of setViewForState.
     */
    private FeedbackStateMapper stateMapper = this;

    public void onError(Throwable error)
    {
        App.log().debug(this, "onError %s %s", error.getClass().getName(), error.getMessage());
        // A timeout can arrive directly or as the cause of a RetrofitError. Either way it shows
        // Offline with a timeout message in the text slot.
        if(error instanceof SocketTimeoutException || (error instanceof RetrofitError && error.getCause() instanceof SocketTimeoutException))
        {

            setState(AsyncFeedbackView.FeedbackState.Offline,"Connection timeout",null);

            App.log().debug(this, "onError - timeout");
        }
        else if(CmsApp.isOfflineError(error))
        {
            App.log().debug(this, "onError - offline");
            setState(AsyncFeedbackView.FeedbackState.Offline);
        }
        else
        {

            setState(AsyncFeedbackView.FeedbackState.Error);

            // Only errors that are neither timeouts nor offline errors are logged at error level.
            // The other two branches log at debug level.
            App.log().error(this, error);
        }
    }

    @Override
    public void onActionClick(int actionResId, View view, FeedbackState state)
    {

    }

    public AsyncFeedbackView(Context context)
    {
        super(context);


        init();
    }

    public AsyncFeedbackView(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        init();
    }

    public AsyncFeedbackView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);


        init();
    }

    private void init()
    {
        layoutMap.put(FeedbackState.Empty, R.layout.async_feedback_empty);

        layoutMap.put(FeedbackState.Error, R.layout.async_feedback_error);
        layoutMap.put(FeedbackState.Loading, R.layout.async_feedback_loading);
        layoutMap.put(FeedbackState.Offline, R.layout.async_feedback_offline);

        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
    }

    public AsyncFeedbackView setState(final FeedbackState newState)
    {
        return setState(newState, null,null);
    }

    public AsyncFeedbackView setState(final FeedbackState newState, final String title, final String description)
    {

        Ui.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // The state is assigned inside the posted runnable, not when setState is
                    // called. If building the view fails, the catch hides the view but state keeps
                    // newState.
                    state = newState;

                    // The previous state's view is removed first, so the layout never holds more
                    // than one state view.
                    removeAllViews();

                    if(newState == FeedbackState.Hidden)
                    {
                        setVisibility(GONE);
                        return;
                    }


                    View view = getViewForState(newState);
                    addView(view);

                    if(title != null)
                    {
                        // The title goes to R.id.text and the description to R.id.title. A layout
                        // lacking either id is handled by ViewBinder.
                        new ViewBinder(view).text(R.id.text, title);
                    }

                    if(description != null)
                    {
                        new ViewBinder(view).text(R.id.title, description);
                    }

                    int padding = 0;
                    // Overlay mode adds 8dp padding and the feedback background. Otherwise padding
                    // is zero and resource 0 clears the background.
                    if(showFeedbackAsOverlay)
                    {
                        padding = Units.dp(8);
                    }

                    view.setPadding(padding, padding, padding, padding);


                    setBackgroundResource(showFeedbackAsOverlay ? R.drawable.async_feedback_bg : 0);

                    new ViewBinder(view)
                            .onClick(R.id.action1, actionClick)
                            .onClick(R.id.action2, actionClick)
                            .onClick(R.id.action3, actionClick);

                    if(showFeedbackAsOverlay && newState != FeedbackState.Hidden)
                    {
                        // Hides only if the state is unchanged when the timer fires. For example,
                        // Error shown at 0s and Loading set at 1s leaves state as Loading at 3s,
                        // so Loading stays visible.
                        Ui.runLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(state == newState)
                                {
                                    setState(FeedbackState.Hidden);
                                }
                            }
                        }, OVERLAY_TIMEOUT);
                    }

                    if(getVisibility() != View.VISIBLE)
                        setVisibility(VISIBLE);

                }
                catch(Exception e)
                {
                    App.log().error(this, e);
                    setVisibility(GONE);
                }
            }
        });

        return this;
    }

    public FeedbackActionHandler getActionHandler()
    {
        return actionHandler;
    }

    public void setActionHandler(FeedbackActionHandler actionHandler)
    {
        this.actionHandler = actionHandler;
    }

    @Override
    public View getViewForState(FeedbackState state)
    {

        // A custom mapper that returns null falls back to layoutMap. For a state with no layout
        // id, unboxing the null Integer for inflate throws, and the setState callers catch it.
        if(getStateMapper() != null && getStateMapper() != this)
        {
            View customView = getStateMapper().getViewForState(state);
            if(customView != null)
                return customView;
        }

        Integer layoutId = layoutMap.get(state);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent, so its root layout_ attributes are dropped, and
        // addView gives it default FrameLayout parameters.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public FeedbackStateMapper setViewForState(FeedbackState state, int layoutResourceId)
    {
        // Writes go to the same mapper that getViewForState reads from. The method returns this
        // view, not the delegate.
        if(getStateMapper() != this)
            getStateMapper().setViewForState(state, layoutResourceId);
        else
            layoutMap.put(state, layoutResourceId);

        return this;
    }

    public FeedbackState getState()
    {
        return state;
    }

    public void setShowAsOverlay(boolean showFeedbackAsOverlay)
    {
        this.showFeedbackAsOverlay = showFeedbackAsOverlay;
    }

    public FeedbackStateMapper getStateMapper()
    {
        return stateMapper;
    }

    public void setStateMapper(FeedbackStateMapper stateMapper)
    {
        this.stateMapper = stateMapper;
    }

    /**
     * Does the same work as the posted form but on the calling thread, so callers must already be
     * on the UI thread. hideCallback.onResult fires only when an overlay timer runs. With overlay
     * off, or for Hidden, neither callback fires, and onError fires only when building the state
     * throws.
     */
    public AsyncFeedbackView setState(final FeedbackState newState, final String title, final String description, final boolean autoHide, final Callback<AsyncFeedbackView> hideCallback)
    {

        try
        {
            final FeedbackState state = newState;


            this.state=state;

            removeAllViews();

            if(state == FeedbackState.Hidden)
            {
                setVisibility(GONE);
                return this;
            }


            View view = getViewForState(state);
            addView(view);

            new ViewBinder(view)
                    .onClick(R.id.action1, actionClick)
                    .onClick(R.id.action2, actionClick)
                    .onClick(R.id.action3, actionClick);

            if(title != null)
            {
                new ViewBinder(view).text(R.id.text, title);
            }

            if(description != null)
            {
                new ViewBinder(view).text(R.id.title, description);
            }

            int padding = 0;
            if(showFeedbackAsOverlay)
            {
                padding = Units.dp(8);
            }

            view.setPadding(padding, padding, padding, padding);


            setBackgroundResource(showFeedbackAsOverlay ? R.drawable.async_feedback_bg : 0);

            if(showFeedbackAsOverlay && state != FeedbackState.Hidden)
            {
                Ui.runLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Compares the current field with the state captured for this call, so
                        // only a still-current state is hidden.
                        if(AsyncFeedbackView.this.state == state)
                        {
                            setState(FeedbackState.Hidden);
                        }

                        // The callback runs even when a newer state kept the view visible.
                        if(hideCallback!=null)hideCallback.onResult(AsyncFeedbackView.this);
                    }
                }, OVERLAY_TIMEOUT);
            }

            if(getVisibility() != View.VISIBLE)
                setVisibility(VISIBLE);

        }
        catch(Exception e)
        {
            App.log().error(this, e);
            setVisibility(GONE);
            if(hideCallback!=null)hideCallback.onError(e);
        }

        return this;
    }

    /**
     * AsyncFeedbackFragment saves these by ordinal, so reordering the constants changes what an
     * existing saved bundle restores to.
     */
    public enum FeedbackState
    {
        Loading,
        Error,
        Offline,
        Empty,
        Hidden
    }


}
