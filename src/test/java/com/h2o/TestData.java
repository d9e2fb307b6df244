package com.h2o;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Test helper: writes data files and asks Processor.getGraphics for one graphic. */
public class TestData {

  /** Writes the lines to a new temporary file whose name ends with suffix; returns its path. */
  public static String file(String suffix, String... lines) throws IOException {
    File f = File.createTempFile("vis", suffix);
    // Each call makes a new file, removed when the JVM exits, so tests never share data files.
    f.deleteOnExit();
    Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    return f.getPath();
  }

  /** The request JSON for graphic type on uri; parametersJson may be null. */
  public static String request(String uri, String type, String parametersJson) {
    // uri, type and parametersJson are pasted in as they are, so they must already be valid JSON
    // text once quoted.
    return "{\"data\":{\"uri\":\"" + uri + "\"},\"graphic\":{\"type\":\"" + type + "\""
        + (parametersJson == null ? "" : ",\"parameters\":" + parametersJson) + "}}";
  }

  /** Computes graphic type on uri through Processor.getGraphics and returns that graphic's part. */
  @SuppressWarnings("unchecked")
  public static Map<String, Object> graphic(String uri, String type, String parametersJson) {
    String json = Processor.getGraphics(request(uri, type, parametersJson));
    // Gson reads every JSON number in an untyped Map as a Double, so callers compare against 1.0
    // rather than 1.
    Map<String, Object> map = new Gson().fromJson(json, Map.class);
    return (Map<String, Object>) map.get(type);
  }
}
