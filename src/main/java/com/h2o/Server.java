package com.h2o;

import com.h2o.data.Table;

public class Server {
  Table table;
  
  //  everything receives a string and returns a string
  public String getGraphics(String inputJSON){
    // Delegates to the static Processor, so all Server instances share one result cache.
    return Processor.getGraphics(inputJSON);
  }

}
