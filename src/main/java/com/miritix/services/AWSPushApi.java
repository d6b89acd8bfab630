/*
 * Retrofit interface that POSTs a push sync body and delivers a Boolean result asynchronously.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AWSPushApi {
  @POST("/v1/push/Sync")
  void Sync(@Body PushSyncPost pushSyncPost, Callback<Boolean> Callback);
}
