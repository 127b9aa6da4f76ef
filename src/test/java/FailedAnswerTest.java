/*
 * Plays the phone's proxy with a bare socket, answers the first request with 503, and expects the
 * reason phrase on screen and the connection then closed.
 */
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class FailedAnswerTest {

    @Test
    public void anErrorAnswerShowsItAndClosesTheConnection() throws Exception {
        try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Phone.start(service.getLocalPort());
            try (Socket request = service.accept()) {
                request.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 4\r\n\r\ndown".getBytes());
                Phone.waitFor(Phone.showing("Service Unavailable"));
                // A connection left open makes the read below time out and the test fail.
                request.setSoTimeout(5000);
                InputStream in = request.getInputStream();
                while (in.read() != -1) {
                    // the request, then its end: the phone closed the connection
                }
            }
        }
    }
}
