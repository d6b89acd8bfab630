package com.taldato.notifier;

/**
 * The signed-in user whose id and name are sent to the push service.
 */
public interface CurrentUser {

    /** An id of the user, e.g. the email address. */
    String getUserId();

    /**
     * First and last name are sent along with the id.
     */
    String getFirstName();

    String getLastName();
}
