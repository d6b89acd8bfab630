/*
 * Registers a route named "feedback" whose fragment reads an email and a message and submits them
 * through a FeedbackService built on the shared Cms. The outcome is mapped onto the fragment's
 * feedback states. The state goes from Hidden, to Loading on send, then to results with a toast or
 * to a temporary error. A failed call goes to the base fragment's onError.
 */
package com.miritix.ui.config;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.cms.Cms;
import com.miritix.cms.FeedbackService;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.R;
import com.miritix.services.FeedbackResult;
import com.miritix.services.UserFeedback;

/**
 * The "feedback" route: a form that posts the reader's message to the feedback service.
 */
public class FeedbackRoute extends BaseRoute {

    public FeedbackRoute() {
        setRoute("feedback");
        setText("Feedback");
        setFragmentClass(FeedbackFragment.class);
    }

    /**
     * Shows loading while the feedback is posted, and the error or offline state if it fails.
     */
    @Layout(name = "feedback")
    public static class FeedbackFragment extends AsyncFeedbackFragment {

        @InjectView
        EditText feedbackEmail;
        @InjectView
        EditText feedbackMessage;
        @InjectView
        Button feedbackSend;

        FeedbackService feedbackService;

        @Override
        public void afterViewCreated(View view) {
            super.afterViewCreated(view);
            // Nothing loads until the form is sent.
            setState(AsyncFeedbackView.FeedbackState.Hidden);
            // The button listener is attached just after this line, so send can only run once the
            // service exists.
            feedbackService = new FeedbackService(Cms.instance());
            feedbackSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
        }

        /**
         * The fields are read as typed with no check, so an empty email or message is sent as an
         * empty string.
         */
        void send() {
            UserFeedback feedback = new UserFeedback();
            feedback.setEmail(feedbackEmail.getText().toString());
            feedback.setMessage(feedbackMessage.getText().toString());

            setState(AsyncFeedbackView.FeedbackState.Loading);
            feedbackService.submit(feedback, new Callback<FeedbackResult>() {
                @Override
                public void onResult(FeedbackResult result) {
                    // Ends the loading state before either branch. On success only the message is
                    // cleared, so the email stays for a second message.
                    onResults();
                    if (result.getSuccess()) {
                        feedbackMessage.setText("");
                        Ui.toast(getString(R.string.feedback_sent));
                    } else {
                        // A reply without success is shown as a temporary error state, not passed
                        // on as a thrown error.
                        setTempState(AsyncFeedbackView.FeedbackState.Error, getString(R.string.feedback_failed));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // Qualified with the fragment so the call reaches the fragment's onError and
                    // not this callback's own method, which would call itself.
                    FeedbackFragment.this.onError(t);
                }
            });
        }

        @Override
        public boolean showFeedbackAsOverlay() {
            return true;
        }
    }
}
