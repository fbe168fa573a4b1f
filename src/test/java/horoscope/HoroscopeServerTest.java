package horoscope;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HoroscopeServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void servesTheFileAtHoroscopes() throws Exception {
        Path file = folder.newFile("horoscopes.json").toPath();
        String json = "[{\"sign\": \"Aries\", \"horoscope_body\": \"A calm day.\"}]";
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        HttpServer server = HoroscopeServer.start(file, 0);
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + HoroscopeServer.PATH);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                assertEquals(200, connection.getResponseCode());
                assertEquals(json, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop(0);
        }
    }
}
