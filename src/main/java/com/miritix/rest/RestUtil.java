/*
 * Builds a Retrofit client for a base URL and service interface, backed by a Jackson mapper that
 * reads and writes HashMap as a list of key-value objects. Each call creates a new mapper and
 * adapter, so nothing is shared between the proxies it returns.
 */
package com.miritix.rest;

import com.miritix.rest.support.CsDictionaryDeserializer;
import com.miritix.rest.support.CsDictionarySerializer;
import com.miritix.rest.support.JacksonConverter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.HashMap;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RestUtil {
    public static <T> T restService(String baseUrl, Class<T> iService) {
        SimpleModule extensionModule = new SimpleModule()
                .addDeserializer(HashMap.class, new CsDictionaryDeserializer())
                .addSerializer(HashMap.class, new CsDictionarySerializer());

        // Unknown JSON properties are skipped instead of failing, and enums are written and read
        // by toString rather than by name.
        ObjectMapper mapper = new ObjectMapper().registerModule(extensionModule)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
                .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);

        // And make retrofit
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setConverter(new JacksonConverter(mapper))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("App-Name", "Android_Test");
                        request.addHeader("App-Version", String.valueOf(123));
                        request.addHeader("Validation-Key", "YOUR_VALIDATION_KEY");
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        // Returns a Retrofit proxy whose methods issue the HTTP calls declared on the interface.
        return restAdapter.create(iService);
    }
}
