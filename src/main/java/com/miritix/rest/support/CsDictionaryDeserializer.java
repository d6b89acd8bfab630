/*
 * Reads a JSON array of objects with Key and Value fields into a HashMap; RestUtil registers it
 * for HashMap targets.
 */
package com.miritix.rest.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CsDictionaryDeserializer extends JsonDeserializer<HashMap> {

    @Override
    public HashMap deserialize(
                JsonParser jp, DeserializationContext ctxt
        ) throws IOException, JsonProcessingException {

        HashMap dictionary = new HashMap();

        // For example [{"Key":"a","Value":1},{"Key":"a","Value":2}] yields {a=2}: a later pair
        // overwrites an earlier one with an equal key.
        ArrayList<KeyValuePair> itemList = (ArrayList<KeyValuePair>) jp.readValueAs(
                new TypeReference<ArrayList<KeyValuePair>>(){});

        //as key value pairs
        for(KeyValuePair item : itemList){
            dictionary.put(item.Key, item.Value);
        }

        return dictionary;
    }
    /**
     * Field names must stay Key and Value to match the JSON and the serializer's output.
     */
    public static class KeyValuePair {
        public Object Key , Value;
    }
}
