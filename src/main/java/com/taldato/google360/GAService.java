/*
 * Declares one form-encoded POST to the relative path collect, sending each map entry as a form
 * field.
 */
package com.taldato.google360;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GAService {

    @FormUrlEncoded
    @POST("collect")
    Call<Void> collectData(@FieldMap Map<String, Object> options);
}
