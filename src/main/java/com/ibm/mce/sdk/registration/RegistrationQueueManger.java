package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.queue.MceTasksProvider;
import com.ibm.mce.sdk.queue.ProviderTasksQueue;
import com.ibm.mce.sdk.queue.QueueManger;

/**
 * The queue of registration tasks (SDK and delivery channel registration and updates).
 */
public class RegistrationQueueManger extends QueueManger {

    public RegistrationQueueManger(Context context) {
        // Registration tasks go to their own REGISTRATION_QUEUE in the tasks provider, apart from
        // the SDK's other queues.
        super(context, new ProviderTasksQueue(context, MceTasksProvider.REGISTRATION_QUEUE));
    }
}
