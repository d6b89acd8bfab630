/*
 * Registers type names so the config JSON can name concrete route and item classes, then lets the
 * base plugin add its own registrations to the same mapper.
 */
package com.lanviro.ui.core;

import com.miritix.app.SimplePlugin;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.lanviro.forcedupdate.ForceUpdateActivityRoute;

public class News24Module extends SimplePlugin {


    @Override
    public void onCreateConfigJsonMapper(ObjectMapper mapper) {
        // The names "section" and "search" are each registered for two classes. Jackson resolves a
        // type name only among subtypes of the base type being read, so each shared name maps to a
        // class by that declared type.
        mapper.registerSubtypes(new NamedType(SectionView.Route.class, "section"));
        mapper.registerSubtypes(new NamedType(Settings.Route.class, "settings"));
        mapper.registerSubtypes(new NamedType(SectionItem.class, "section"));
        mapper.registerSubtypes(new NamedType(SearchMenuItem.class, "search"));
        mapper.registerSubtypes(new NamedType(ArticleSearchActivityRoute.class, "search"));
        mapper.registerSubtypes(new NamedType(ForceUpdateActivityRoute.class, "update"));

        super.onCreateConfigJsonMapper(mapper);
    }
}
