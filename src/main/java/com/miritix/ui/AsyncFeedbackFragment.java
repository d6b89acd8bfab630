/*
 * Drives an injected AsyncFeedbackView through loading, empty, error and hidden states as async
 * work completes, for any fragment that extends it. The state is read from the saved bundle in
 * onCreate, applied once the view exists in afterViewCreated, and written back as an enum ordinal
 * in onSaveInstanceState, so a recreated fragment shows the state it last held. Result and error
 * callbacks all funnel into setState, which first pushes the subclass's showFeedbackAsOverlay
 * choice into the view. setTempState instead forces overlay mode and restores the subclass's
 * choice when the view reports its auto-hide.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.View;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.app.App;
import com.miritix.app.Fragment;

import java.util.Collection;

public abstract class AsyncFeedbackFragment extends Fragment
{

    /**
     * Bundle key under which the feedback state's ordinal is saved and restored.
     */
    private static final String KEY_FEEDBACKSTATE = "feedbackState";
    @InjectView
    protected AsyncFeedbackView asyncFeedback;
    /**
     * Starts as Loading and is replaced by the restored state after recreation. getFeedbackState
     * also returns it while no view is attached.
     */
    AsyncFeedbackView.FeedbackState initalState = AsyncFeedbackView.FeedbackState.Loading;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {
            try
            {
                // The saved ordinal is mapped back through values(). An out-of-range int throws
                // here, and the catch below absorbs it, so initalState stays at Loading.
                initalState = AsyncFeedbackView.FeedbackState.values()[savedInstanceState.getInt(KEY_FEEDBACKSTATE, AsyncFeedbackView.FeedbackState.Loading.ordinal())];
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void afterViewCreated(View view)
    {
        super.afterViewCreated(view);

        // The state is applied here rather than in onCreate because asyncFeedback is injected with
        // the view. Before that point the field is null, and setState would only log the failure.
        setState(initalState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        try
        {
            // Goes through getFeedbackState, so a fragment whose view was never created still
            // saves its pending initalState.
            outState.putInt(KEY_FEEDBACKSTATE, getFeedbackState().ordinal());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onError(Throwable error)
    {

        AsyncFeedbackView af = getAsyncFeedback();
        if(af != null)
        {
            af.onError(error);
        }
        else
        {
            // Without a feedback view the error is only printed, and no state changes.
            error.printStackTrace();
        }
    }

    public void onNoResults()
    {
        onNoResults(null, null);
    }

    public void onNoResults(String text, String description)
    {
        // A null text or description leaves that part of the Empty layout as inflated, because the
        // view only binds non-null strings.
        setState(AsyncFeedbackView.FeedbackState.Empty, text,description);
    }

    public void onResults()
    {
        setState(AsyncFeedbackView.FeedbackState.Hidden);
    }

    public void onResults(Collection<?> collection)
    {
        // An empty collection shows Empty and any other size hides the feedback. A null collection
        // throws a NullPointerException here.
        if(collection.size() == 0)
        {
            onNoResults();
        }
        else
        {
            onResults();
        }
    }

    public AsyncFeedbackView getAsyncFeedback()
    {
        return asyncFeedback;
    }

    public AsyncFeedbackView.FeedbackState getFeedbackState()
    {
        return asyncFeedback != null ? asyncFeedback.getState() : initalState;
    }

    public void setState(AsyncFeedbackView.FeedbackState newState)
    {
        try
        {
            // The overlay flag has to be set before setState, because the view reads it while
            // building the new state's padding, background and auto-hide. If asyncFeedback is
            // null, the exception is only logged.
            asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
            asyncFeedback.setState(newState);
        }
        catch(Exception error)
        {
            App.log().error(this, error);
        }
    }

    public void setState(AsyncFeedbackView.FeedbackState newState, String title, String subtitle)
    {
        try
        {
            asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
            asyncFeedback.setState(newState, title, subtitle);
        }
        catch(Exception error)
        {
            App.log().error(this, error);
        }
    }

    public void setState(AsyncFeedbackView.FeedbackState newState, String title)
    {
        // The single string is passed as the subtitle, which the view binds to R.id.title, while
        // the title slot stays null.
        setState(newState, null, title);
    }

    public void setTempState(AsyncFeedbackView.FeedbackState newState, String title, String description)
    {
        try
        {

            // Forcing overlay mode makes the view schedule its auto-hide. Both callbacks restore
            // the subclass's overlay choice, whether the timer fired or building the state failed.
            asyncFeedback.setShowAsOverlay(true);
            asyncFeedback.setState(newState, title,description, true, new Callback<AsyncFeedbackView>()
            {
                @Override
                public void onResult(AsyncFeedbackView result)
                {
                    asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
                }

                @Override
                public void onError(Throwable error)
                {
                    asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
                }
            });

        }
        catch(Exception error)
        {
            App.log().error(this, error);
        }
    }

    /**
     * Chosen per subclass: true gives padded, backgrounded feedback that hides itself after a
     * timeout, and false gives plain feedback that stays until replaced.
     */
    public abstract boolean showFeedbackAsOverlay();


    public void setTempState(AsyncFeedbackView.FeedbackState newState, String title)
    {
        // As with setState, the single string fills the description slot, with a null title.
        setTempState(newState, null, title);
    }

    public void setAsyncFeedback(AsyncFeedbackView asyncFeedback)
    {
        this.asyncFeedback = asyncFeedback;
    }


}
