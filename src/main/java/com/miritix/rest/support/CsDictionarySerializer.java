/*
 * Writes a HashMap as a JSON array of {Key, Value} objects, the form CsDictionaryDeserializer
 * reads back.
 */
package com.miritix.rest.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CsDictionarySerializer extends StdScalarSerializer<HashMap> {

    public CsDictionarySerializer() {
        super(HashMap.class);
    }

    @Override
    public void serialize(HashMap value, JsonGenerator jgen,
                          SerializerProvider provider) throws IOException, JsonProcessingException {

        // Entry order follows HashMap iteration, which is unspecified; for example {a=1} becomes
        // [{"Key":"a","Value":1}].
        ArrayList<KeyValuePair> list = new ArrayList<>(value.size());
        for(Object key : value.keySet()){
            KeyValuePair kvp = new KeyValuePair();
            kvp.Key = key;
            kvp.Value = value.get(key);

            list.add(kvp);
        }

        // writeObject hands the list back to Jackson, which serializes each pair and its values
        // with their own serializers.
        jgen.writeObject(list);
    }

    public static class KeyValuePair {
        public Object Key , Value;
    }
}
