package protect.privacy.security.app.lock.antivirus;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free port of 127.0.0.1 before each test and points the app at
 * it; stops it after. The setting keeps pointing at this machine, so a late request fails at once.
 */
public class StandInServerRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("lite.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
