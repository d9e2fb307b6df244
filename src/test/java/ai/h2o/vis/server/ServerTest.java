/*
 * Starts the server once on a free local port and writes a five-row CSV file, then checks four
 * things: a POSTed request returns the histogram, a missing file returns an error object, other
 * methods and empty bodies get error statuses, and Main prints a bar chart to standard output.
 */
package ai.h2o.vis.server;

import com.h2o.Main;
import com.h2o.TestData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerTest {
  private static int port;
  private static String uri;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the system pick a free port, and the socket is closed before the server binds
    // that port.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    Server.main("-a", "127.0.0.1", "-p", String.valueOf(port));
    // Column x holds 1, 2, 2, 3, 7, and the last row has an empty g. The expected histogram counts
    // add up to those five rows, and the expected bar-chart categories are only a and b.
    uri = TestData.file(".csv", "x,g", "1,a", "2,a", "2,b", "3,b", "7,");
  }

  private static HttpURLConnection call(String method, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
    c.setRequestMethod(method);
    if (body != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
    }
    return c;
  }

  private static String post(String uri, String type, String parameters) throws Exception {
    // The request built by TestData is wrapped under the key "req" in the posted JSON.
    String body = "{\"req\":" + TestData.request(uri, type, parameters) + "}";
    HttpURLConnection c = call("POST", body);
    assertEquals(200, c.getResponseCode());
    // The delimiter \A matches only at the start of the input, so next() returns the whole body as
    // one string.
    try (InputStream in = c.getInputStream()) { return new Scanner(in, "UTF-8").useDelimiter("\\A").next(); }
  }

  @Test
  public void postAnswersTheGraphic() throws Exception {
    String histogram = post(uri, "histogram", "{\"variable_name\":\"x\"}");
    assertTrue(histogram, histogram.contains("\"counts\":[1.0,2.0,1.0,0.0,0.0,0.0,1.0]"));
  }

  @Test
  public void missingFileIsAnError() throws Exception {
    // Appending to the existing path names a file that is not there. The server still answers 200,
    // which post asserts, and reports the problem inside the JSON body.
    String answer = post(uri + ".gone.csv", "histogram", "{\"variable_name\":\"x\"}");
    assertTrue(answer, answer.startsWith("{\"error\":") && answer.contains("does not exist"));
  }

  @Test
  public void onlyPostIsAllowed() throws Exception {
    // A GET is refused with 405, and a POST with an empty body is refused with 400.
    assertEquals(405, call("GET", null).getResponseCode());
    assertEquals(400, call("POST", "").getResponseCode());
  }

  @Test
  public void mainPrintsTheGraphic() {
    // Standard output is captured for the call and restored in finally, so later tests print
    // normally even if Main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      Main.main(new String[] {TestData.request(uri, "bar_chart", "{\"variable_name\":\"g\"}")});
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().contains("\"categories\":[\"a\",\"b\"]"));
  }
}
