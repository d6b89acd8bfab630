/*
 * Queues attribute set, update and delete requests for the user or the channel so they are handled
 * off the caller's thread. Each public method picks the user or channel flag and, for sets, the
 * update flag, then calls setAttributes or deleteAttributes. Those first check that the device
 * registration has both a user id and a channel id. When either is missing, the request is only
 * logged and dropped; otherwise a task on one static single-thread executor hands the data to
 * AttributesQueueConsumer.addToQueue. JSON failures while queueing are caught and logged inside
 * that task, so they never reach the caller.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.apiinternal.QueuedAttributesClientInternal;
import com.ibm.mce.sdk.util.Logger;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class QueuedAttributesClientImpl
  implements QueuedAttributesClient, QueuedAttributesClientInternal
{
  public final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  /**
   * Static, so every instance and both static entry points share it; with one thread, no two queue
   * insertions ever run at the same time.
   */
  private static final Executor ATTRIBUTE_OPERATIONS_EXECUTOR = Executors.newSingleThreadExecutor();
  private static final String TAG = "AttributesClient";
  
  /**
   * channel is true for channel attributes and false for user attributes. requestId is passed
   * through unchanged, and both public delete methods pass null.
   */
  static void deleteAttributes(final Context context, final List<String> attributeKeys, final boolean channel, final String requestId)
  {
    Logger.d("AttributesClient","SDK delete attributes was called with channel = " + channel);
    // Registration is read on the calling thread before the task is submitted. A request made
    // before registration has both ids is dropped, not held for later, and the caller gets no
    // exception.
    RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
    if ((details.getUserId() == null) || (details.getChannelId() == null)) {
      Logger.d("AttributesClient", "User id or channel id are missing. Delete attributes was canceled");
    } else {
      // Each call runs on the shared single-thread executor, so two calls made back to back keep
      // their order between their queue insertions.
      ATTRIBUTE_OPERATIONS_EXECUTOR.execute(new Runnable()
      {
        public void run()
        {
          try
          {
            AttributesQueueConsumer.addToQueue(context, attributeKeys, channel, requestId);
            Logger.d("AttributesClient", "Attributes service was initialized with delete attributes");
          }
          catch (JSONException e)
          {
            Logger.e("AttributesClient", "JSON error while creating attribute keys", e);
          }
        }
      });
    }
  }
  
  /**
   * Both public set paths pass update as true, setUserAttributes included, and pass null as the
   * request id; only channel differs between them.
   */
  static void setAttributes(final Context context, final List<Attribute> attributes, final boolean channel, final boolean update, final String requestId)
  {
    Logger.d("AttributesClient", "SDK set attributes was called with channel = " + channel + " & update = " + update);
    RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
    if ((details.getUserId() == null) || (details.getChannelId() == null)) {
      Logger.d("AttributesClient", "User id or channel id are missing. Set attributes was canceled");
    } else {
      ATTRIBUTE_OPERATIONS_EXECUTOR.execute(new Runnable()
      {
        public void run()
        {
          try
          {
            AttributesQueueConsumer.addToQueue(context, attributes, channel, update, requestId);
            Logger.d("AttributesClient", "Attributes service was initialized with set attributes");
          }
          catch (JSONException e)
          {
            Logger.e("AttributesClient", "JSON error while creating attributes", e);
          }
        }
      });
    }
  }
  
  public void deleteChannelAttributes(Context context, List<String> keys)
    throws JSONException
  {
    deleteAttributes(context, keys, true, null);
  }
  
  public void deleteUserAttributes(Context context, List<String> keys)
    throws JSONException
  {
    deleteAttributes(context, keys, false, null);
  }
  
  public void setUserAttributes(Context context, List<Attribute> attributes)
    throws JSONException
  {
    // Delegates to the update path, so setting and updating user attributes both reach
    // setAttributes with channel false and update true.
    updateUserAttributes(context, attributes);
  }
  
  public void updateChannelAttributes(Context context, List<Attribute> attributes)
    throws JSONException
  {
    setAttributes(context, attributes, true, true, null);
  }
  
  public void updateUserAttributes(Context context, List<Attribute> attributes)
    throws JSONException
  {
    setAttributes(context, attributes, false, true, null);
  }
}
