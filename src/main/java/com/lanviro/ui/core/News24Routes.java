/*
 * The route set type returned by News24Config.getRoutes, adding nothing to Routes.
 */
package com.lanviro.ui.core;

import com.miritix.ui.config.Routes;

public class News24Routes extends Routes {
}
