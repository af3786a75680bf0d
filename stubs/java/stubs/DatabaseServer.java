/*
 * Starts Jetty on a loopback port the OS picks in the constructor; url() reads that port back.
 */
package stubs;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Stand-in for the carrier's database download server: Jetty's static file server on 127.0.0.1
 * serving a folder (the shipped src/main/assets, which holds cityid.cdl) with Last-Modified and
 * Content-Length, answering HEAD, and 304 to If-Modified-Since when the file is not newer.
 */
public final class DatabaseServer {

    private final Server server;

    public DatabaseServer(String folder) throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ResourceHandler files = new ResourceHandler();
        files.setBaseResourceAsString(folder);
        files.setDirAllowed(false);
        server.setHandler(files);
        server.start();
    }

    /** The database's URL, for the app's DB_URL setting */
    public String url() {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/cityid.cdl";
    }

    public void stop() throws Exception {
        server.stop();
    }
}
