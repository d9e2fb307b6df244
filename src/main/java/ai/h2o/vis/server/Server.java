/*
 * Command-line entry point for the visualization server. It parses the options, and with -v or -h
 * prints information and returns. Otherwise it binds an HttpServer to the chosen address and port
 * and sends every path to one RequestHandler built with the timeout and drop size. Requests run on
 * a cached thread pool, so several can be served at once. main returns after start, while the
 * server's threads keep running.
 */
package ai.h2o.vis.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class Server {

    private static final String DEFAULT_HOSTNAME = "127.0.0.1";
    private static final int DEFAULT_PORT = 12346;
    /**
     * Maximum number of incoming connections queued before they are accepted.
     */
    private static final int BACKLOG = 500;
    static final long DEFAULT_TIMEOUT = 1_800_000; // no request should take longer than half an hour
    /**
     * The handler drops output only when this is above zero.
     */
    static final long DEFAULT_DROP_SIZE = 0;    // do not drop any graphic outputs by default

    public static void main(String... args) throws IOException {

        // command line options
        Options options = new Options();

        Option version = new Option( "v", "version", false, "Vis-data-server version");
        options.addOption( version );

        Option help = new Option( "h", "help", false, "Help");
        options.addOption( help );

        Option address = new Option( "a", "address", true, "Server address");
        options.addOption( address );

        Option portOpt = new Option( "p", "port", true, "Server port");
        options.addOption( portOpt );

        Option timeoutOpt = new Option( "t", "timeout", true, "Request timeout in milliseconds");
        options.addOption( timeoutOpt );

        Option dropOpt = new Option( "d", "drop", true, "Drop graphics larger than specified number of bytes. 0 to disable dropping");
        options.addOption( dropOpt );


        CommandLineParser parser = new DefaultParser();
        HelpFormatter formatter = new HelpFormatter();
        CommandLine cmd;

        try {
            cmd = parser.parse( options, args);

            // Version is checked before help, so giving both prints only the version. The package
            // values come from the jar manifest and print as null when unknown.
            if(cmd.hasOption("v")) {
                Package pkg = Server.class.getPackage();
                System.out.println(pkg.getImplementationTitle());
                System.out.println("Version (" + pkg.getImplementationVersion() + ")");
                System.out.println("Vendor (" + pkg.getImplementationVendor() + ")");
                return;
            }

            if(cmd.hasOption("h")) {
                formatter.printHelp("java -jar vis-data-server.jar [-option value]", options);
                return;
            }

            // setting default values
            String hostname = cmd.getOptionValue("a", DEFAULT_HOSTNAME);
            // A non-numeric value throws NumberFormatException, which the ParseException handler
            // below does not catch.
            int port = Integer.parseInt(cmd.getOptionValue("p", String.valueOf(DEFAULT_PORT)));
            long timeout = Long.parseLong(cmd.getOptionValue("t", String.valueOf(DEFAULT_TIMEOUT)));
            long dropSize = Long.parseLong(cmd.getOptionValue("d", String.valueOf(DEFAULT_DROP_SIZE)));

            HttpServer server = HttpServer.create(new InetSocketAddress(hostname, port), BACKLOG);
            // The "/" context matches every request path.
            server.createContext("/", new RequestHandler(timeout, dropSize));
            // A cached pool starts a thread for each concurrent request and reuses idle ones.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.out.println("Vis-data-server listening on: " + hostname + ":" + port);
        }
        catch(ParseException e) {
            System.out.println(e.getMessage());
            formatter.printHelp("utility-name", options);
            // Unknown options or missing option values end the process with status 1.
            System.exit(1);
        }
    }

}
