// Stand-in for the forum and directory servers: starts both loopback replacements together.
package standin;

import java.io.IOException;

import standin.directory.DirectoryServer;
import standin.forum.ForumServer;

/**
 * Starts the forum server and a directory that lists it, on free loopback ports, and prints
 * their addresses. The servers run until the process ends.
 */
public class StandinServers {

    public final ForumServer forum = new ForumServer();
    public final DirectoryServer directory = new DirectoryServer(forum);
    public String forumUrl;
    public String directoryUrl;

    /** Starts both; the directory lists the forum at its running address. */
    public void start() throws IOException {
        forumUrl = forum.start();
        directory.setForumUrl(forumUrl);
        directoryUrl = directory.start();
    }

    public void stop() {
        directory.stop();
        forum.stop();
    }

    public static void main(String[] args) throws IOException {
        StandinServers servers = new StandinServers();
        servers.start();
        System.out.println("forum url:      " + servers.forumUrl);
        System.out.println("forum endpoint: " + servers.forum.getEndpoint());
        System.out.println("directory url:  " + servers.directoryUrl);
    }
}
