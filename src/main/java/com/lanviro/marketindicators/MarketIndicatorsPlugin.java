/*
 * Declares the market indicators plugin, with nothing added to SimplePlugin.
 */
package com.lanviro.marketindicators;

import com.miritix.app.SimplePlugin;

public class MarketIndicatorsPlugin extends SimplePlugin {
}
