/*
 * Serves HTTP POST requests whose JSON body names a data file and a graphic type, and replies with
 * that graphic's JSON or with an {"error": ...} object. handle reads the body and sends the reply.
 * handleRequest parses the request, attaches a file log appender and checks that the data file
 * exists. It then runs runVisualizations on its own thread, waits no longer than the timeout, and
 * replaces NaN and infinity tokens with null. The static logger is shared by every instance and
 * thread, so each handle call first clears the appenders that earlier requests added.
 */
package ai.h2o.vis.server;

import ai.h2o.vis.models.VisualizationV3;

import com.google.gson.Gson;
import com.h2o.Parameters;
import com.h2o.Processor;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class RequestHandler implements HttpHandler {

    /**
     * The type picks which entry of the processor's output map is returned. Gson fills and writes
     * parameters even though the field is not public.
     */
    public class Graphic{
        public String type;
        Parameters parameters;
    }


    public class Data{
        public String uri;
    }

    public class Request{
        public Graphic graphic;
        public Data data;
    }

    /**
     * The expected body has the shape {"req": {"graphic": {"type": ..., "parameters": ...},
     * "data": {"uri": ...}}}.
     */
    public class RpcJsonRead {
        public Request req;
    }

    /**
     * Every failure path serializes this as {"error": "..."}.
     */
    public static class ErrorJson{
        public String error;
    }

    private static final String HEADER_ALLOW = "Allow";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private static final int STATUS_OK = 200;
    private static final int STATUS_METHOD_NOT_ALLOWED = 405;
    private static final int STATUS_BAD_REQUEST = 400;
    /**
     * Passing -1 to sendResponseHeaders means no response body is sent.
     */
    private static final int NO_RESPONSE_LENGTH = -1;

    private static final String METHOD_POST = "POST";

    private static final Logger logger = Logger.getLogger(Server.class);

    private long timeout = Server.DEFAULT_TIMEOUT;  // default: no request shall take longer than half an hour
    /**
     * Dropping happens only when this is above zero, so 0 or a negative value keeps every output.
     */
    private long dropSize = Server.DEFAULT_DROP_SIZE;  // do not drop any graphic outputs by default

    public RequestHandler() {
        this(Server.DEFAULT_TIMEOUT, Server.DEFAULT_DROP_SIZE);
    }

    public RequestHandler(long timeout, long dropSize) {
        this.timeout = timeout;
        this.dropSize = dropSize;
    }

    @Override
    public void handle(HttpExchange t) throws IOException {

        // handleRequest adds a new FileAppender on each call, so removing them here stops one
        // request's lines from going to an earlier request's log file.
        logger.removeAllAppenders();

        try {

            Headers headers = t.getResponseHeaders();
            String requestMethod = t.getRequestMethod().toUpperCase();
            String response = "{}";


            switch(requestMethod){
                case METHOD_POST:
                    String inputJson;

                    final InputStream body = t.getRequestBody();

                    // read the whole request body as one token
                    final Scanner scanner = new Scanner(body).useDelimiter("\\A");
                    // The \A delimiter makes the whole stream a single token, so an empty body
                    // gives hasNext false and falls through to the 400 reply.
                    if(scanner.hasNext()) {
                        inputJson = scanner.next();
                        System.out.println(inputJson);

                        try {
                            response = handleRequest(inputJson);
                        } catch(Exception e) {
                            ErrorJson errorJson = new ErrorJson();
                            // Only the top stack frame is reported, not the message. This catches
                            // failures that escape handleRequest, such as a body without "req",
                            // which surfaces as a NullPointerException.
                            errorJson.error = e.getStackTrace()[0].toString();
                            Gson gson = new Gson();
                            response = gson.toJson(errorJson);
                            System.out.println(response);
                        }

                        // Headers must be set before sendResponseHeaders, because they are fixed
                        // once sent.
                        headers.set(HEADER_CONTENT_TYPE, String.format("application/json; charset=%s", CHARSET));
                        final byte[] rawResponseBody = response.getBytes(CHARSET);

                        // Example: with dropSize 1000 and a 1500-byte reply, the body becomes "{}"
                        // (2 bytes) and the status stays 200.
                        if ((dropSize > 0) && (rawResponseBody.length > dropSize)) {
                            // drop this vis, return empty json
                            response = "{}";
                            t.sendResponseHeaders(STATUS_OK, response.getBytes(CHARSET).length);
                            final OutputStream responseBody = t.getResponseBody();
                            responseBody.write(response.getBytes(CHARSET));
                            break;
                        }

                        t.sendResponseHeaders(STATUS_OK, rawResponseBody.length);
                        final OutputStream responseBody = t.getResponseBody();
                        responseBody.write(rawResponseBody);
                        break;
                    }

                    // Reached only for a POST with an empty body.
                    headers.set(HEADER_ALLOW, METHOD_POST);
                    t.sendResponseHeaders(STATUS_BAD_REQUEST, NO_RESPONSE_LENGTH);
                    System.out.println("Wrong request format");
                    break;

                default:
                    headers.set(HEADER_ALLOW, METHOD_POST);
                    t.sendResponseHeaders(STATUS_METHOD_NOT_ALLOWED, NO_RESPONSE_LENGTH);
                    System.out.println("HTTP Method not allowed");
                    break;
            }

        } finally {
            // Closing the exchange ends the reply on every path, including when an exception
            // propagates.
            t.close();
        }
    }

    /**
     * The processor gets rpc.req re-serialized without its "req" wrapper, and graphic.type later
     * selects one entry from the processor's result.
     */
    private String handleRequest(String req) {

        Gson gson = new Gson();

        RpcJsonRead rpc = gson.fromJson(req, RpcJsonRead.class);
        String visName = rpc.req.graphic.type;
        String inputJson = gson.toJson(rpc.req);

        FileAppender fileAppender = null;
        String outputJson = "{}";

        // init a logger
        File f = new File(rpc.req.data.uri);
        // The log goes into the data file's own directory and is appended to across requests.
        String loggerFileName = f.getAbsoluteFile().getParent() + "/vis-data-server.log";
        try {
            fileAppender = new FileAppender(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss,SSS} [%t] %-5p %m%n"), loggerFileName, true);
            fileAppender.setImmediateFlush(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.addAppender(fileAppender);
        VisualizationV3 vis;

        // A missing data file returns an error without starting the processor.
        if (!f.exists()) {
            String errorMessage = "|| ERROR || File " + rpc.req.data.uri + " does not exist ||";
            logger.error(errorMessage);
            System.out.println("File " + rpc.req.data.uri + " does not exist!");
            ErrorJson errorJson = new ErrorJson();
            errorJson.error = errorMessage;
            return gson.toJson(errorJson);
        }

        logger.info("|| REQUEST from procsy || " + req + " ||");
        logger.info("|| VISUALIZATION to process || " + visName + " ||");

        // A fresh single-thread executor per request; calling shutdown right after submit lets the
        // thread end once the task finishes, without cancelling the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Callable<VisualizationV3> callable = () -> runVisualizations(visName, inputJson);
        Future<VisualizationV3> future = executor.submit(callable);
        executor.shutdown();

        try {

            // The timeout is in milliseconds; the default 1_800_000 is 30 minutes.
            vis = future.get(timeout, TimeUnit.MILLISECONDS);

            if (vis == null)
                throw new Exception("Visualization for " + visName + " has failed");
            logger.info("|| VISUALIZATION json computed for || " + visName + " ||");
            outputJson = vis.output;
            // Order matters: negative infinity must be replaced before infinity. Otherwise
            // "-Infinity" would first match "Infinity", because the "-" is not a word character,
            // and become "-null", which is not valid JSON.
            outputJson = Utils.convertNaNs(outputJson);
            outputJson = Utils.convertNegativeInfinity(outputJson);
            outputJson = Utils.convertInfinity(outputJson);
            logger.info("|| RESPONSE || " + visName + " || " + outputJson + " ||");
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker thread; the task stops only if the processor
            // reacts to the interrupt.
            future.cancel(true);
            String errorMessage = "|| ERROR || Visualization took too long, hence aborting ||";
            logger.error(errorMessage);
            ErrorJson errorJson = new ErrorJson();
            errorJson.error = errorMessage;
            outputJson = gson.toJson(errorJson);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e. printStackTrace(new PrintWriter(sw));
            logger.error("|| ERROR || " + sw.toString() + " ||");
            ErrorJson errorJson = new ErrorJson();
            errorJson.error = sw.toString();
            outputJson = gson.toJson(errorJson);
        }

        System.out.println(outputJson);
        System.out.println();

        return outputJson;

    }

    /**
     * Processor.getGraphics returns a JSON object keyed by graphic name, and only the entry for
     * visName is kept. A name that is absent serializes as "null".
     */
    private VisualizationV3 runVisualizations(String visName, String inputJson) throws Exception {

        VisualizationV3 visualization = new VisualizationV3();
        String s = Processor.getGraphics(inputJson);

        if(s.compareTo("IncompatibleNFF") == 0){
            throw new Exception("Visual server called on Old NFF Incompatible format");
        }

        Gson gson = new Gson();
        // Gson reads untyped JSON numbers as Double, so an integer such as 3 is written back as
        // 3.0.
        Map<String, Object> map = gson.fromJson(s, HashMap.class);
        visualization.output = gson.toJson(map.get(visName));

        return visualization;
    }

}
