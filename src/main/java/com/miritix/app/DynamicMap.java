/*
 * A HashMap that exposes its entries as DynamicObject properties: prop and hasProp read keys,
 * while it reports no methods and invoke always throws.
 */
package com.miritix.app;

import java.util.HashMap;

public class DynamicMap extends HashMap<String,Object> implements DynamicObject {

  private static final long serialVersionUID = 165409006836895178L;

  @Override
  public Object prop(String n) {
    return get(n);
  }

  @Override
  public Object invoke(String n) {
    throw new RuntimeException("DynamicMap doesnt support invoke");
  }

  @Override
  public boolean hasProp(String n) {
    return containsKey(n);
  }

  @Override
  public boolean hasMethod(String n) {
    return false;
  }

}
