package suggest.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.search.suggest.SearchSuggestion;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineSuggestionsTest {

    /** A server on this machine answering each path with its body. */
    public static String serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path + "?q=";
    }

    @Test
    public void repliesInBothFormsBecomeSearchRowsAndBadRepliesNone() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String openSearch = serve(server, "/os", "[\"we\",[\"weather\",\"web\",\"west\"]]");
        String so360 = serve(server, "/360", "{\"result\":[{\"word\":\"weather\"},{\"word\":\"web\"}]}");
        String broken = serve(server, "/bad", "<html>");
        server.start();
        try {
            List<SearchSuggestion> rows = new GoogleSuggestions() {
                @Override
                public String getUrl() {
                    return openSearch;
                }
            }.query("we", 2);
            assertEquals(2, rows.size());
            assertEquals("weather", rows.get(0).getDisplayText());
            assertEquals(16, rows.get(0).getType());
            assertEquals("web", new So360Suggestions() {
                @Override
                public String getUrl() {
                    return so360;
                }
            }.query("we", 5).get(1).getTitle());
            assertTrue(new BingSuggestions() {
                @Override
                public String getUrl() {
                    return broken;
                }
            }.query("we", 5).isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
