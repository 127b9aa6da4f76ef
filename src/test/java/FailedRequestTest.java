/*
 * Starts the phone with a loopback proxy port whose socket is already closed, and expects the
 * refused connection's exception text on screen.
 */
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class FailedRequestTest {

    @Test
    public void serviceDownShowsTheError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Phone.start(closedPort);
        Phone.waitFor(Phone.showing("java.net.ConnectException: Connection refused"));
    }
}
