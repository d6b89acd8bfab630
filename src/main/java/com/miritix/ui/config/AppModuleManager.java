/*
 * Turns a module name into a Plugin instance. A name containing a dot is treated as a class name
 * and instantiated by reflection. Any other name is read from the raw resource "module_<name>" as
 * JSON and deserialized into the class named by its "@class" field.
 */
package com.miritix.ui.config;

import com.miritix.app.App;
import com.miritix.app.Plugin;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AppModuleManager {

    public static Plugin resolve(String s) throws Exception{

        // The resource is looked up before the branch, so it is also read for dotted class names,
        // where its content is not used.
        String r  = App.raw(App.resByName("raw", "module_"+s));
        Plugin p = null;
        App.log().debug(AppModuleManager.class, "loading module %s", s);
        if(s.contains("."))
        {
            App.log().debug(AppModuleManager.class, "its a class", s);
            p =(Plugin)Class.forName(s).newInstance();
        } else {

            App.log().debug(AppModuleManager.class, "its a module config @res/raw/ module_%s", s);

            ObjectMapper o = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);


            JsonNode tree = o.readTree(r);
            // "@class" must name a Plugin class. The mapper built above ignores JSON properties
            // that class does not declare.
            String clazz= tree.get("@class").asText();
            Class clss = Class.forName(clazz);
            p = (Plugin)o.reader(clss).readValue(tree);

        }

        return p;

    }

}
