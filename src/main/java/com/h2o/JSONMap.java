/*
 * JSONMap is a json-simple JSONObject subclass that adds only a serialization id.
 */
package com.h2o;

import org.json.simple.JSONObject;

public class JSONMap extends JSONObject {
  
  private static final long serialVersionUID = -503443796854799292L;


public JSONMap() { super(); }

}
