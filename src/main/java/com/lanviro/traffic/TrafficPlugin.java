/*
 * Registers `TrafficRoute` as a Jackson subtype under the name "traffic", so config JSON using
 * that type name deserializes to it, then runs the parent's mapper setup.
 */
package com.lanviro.traffic;

import com.miritix.app.SimplePlugin;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

public class TrafficPlugin extends SimplePlugin {

    @Override
    public void onCreateConfigJsonMapper(ObjectMapper jsonMapper) {
        jsonMapper.registerSubtypes(new NamedType(TrafficRoute.class, TrafficRoute.ROUTE));
        super.onCreateConfigJsonMapper(jsonMapper);
    }

}
