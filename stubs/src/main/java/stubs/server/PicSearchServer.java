package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the picture-search servers that 001_sdk talks to, on a small picture set of its
 * own: POST api.picsearch.example/se/pic (content, from) lists the pictures whose keywords the
 * text contains, best first; img.picsearch.example/pic/NAME.png serves each picture, a solid
 * 640x640 image (640x400 for "sun") in the picture's colour;
 * cdn.picsearch.example/android/font/default.ttf serves a copy of a DejaVu font.
 */
public class PicSearchServer extends StubServer {

    /**
     * Each picture: name, colour, keywords and, where it is not square, its height; the first
     * keyword is the one suggested.
     */
    private static final String[][] PICTURES = {
        {"sea", "1565C0", "大海 海 sea ocean"},
        {"grass", "2E7D32", "草地 草 grass 春天"},
        {"sun", "FDD835", "阳光 太阳 sun 夏天", "400"},
        {"snow", "F5F5F5", "下雪 雪 snow 冬天"},
        {"night", "1A1A2E", "晚安 夜 night 月亮"},
        {"fire", "D84315", "火焰 火 fire 热"},
    };

    private static final int SIZE = 640;

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String[] picture = path.matches("/pic/\\w+\\.png") ? find(path.substring(5, path.length() - 4)) : null;
        if (path.equals("/se/pic")) {
            sendJson(exchange, search(params.get("content")));
        } else if (picture != null) {
            send(exchange, 200, "image/png", picture(picture));
        } else if (path.equals("/android/font/default.ttf")) {
            send(exchange, 200, "font/ttf", read(getClass().getResourceAsStream("default.ttf")));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /**
     * Code 200 with the matching pictures' addresses, or 404 when none matches. showText suggests
     * the first keyword of the first picture that did not match.
     */
    private static JSONObject search(String content) {
        String text = content == null ? "" : content.toLowerCase();
        List<String[]> matches = new ArrayList<String[]>();
        final Map<String[], Integer> scores = new HashMap<String[], Integer>();
        String suggestion = "";
        for (String[] picture : PICTURES) {
            int score = 0;
            for (String keyword : picture[2].split(" ")) {
                if (text.contains(keyword)) {
                    score++;
                }
            }
            if (score > 0) {
                matches.add(picture);
                scores.put(picture, score);
            } else if (suggestion.length() == 0) {
                suggestion = picture[2].split(" ")[0];
            }
        }
        Collections.sort(matches, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return scores.get(b) - scores.get(a);
            }
        });
        JSONObject reply = new JSONObject();
        JSONArray urls = new JSONArray();
        for (String[] picture : matches) {
            urls.put("http://img.picsearch.example/pic/" + picture[0] + ".png");
        }
        try {
            reply.put("code", matches.isEmpty() ? 404 : 200);
            reply.put("showText", suggestion);
            reply.put("isTc", 0);
            if (!matches.isEmpty()) {
                reply.put("picList", new JSONObject().put("picNum", matches.size()).put("hasMore", 0)
                        .put("picUrl", urls));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static String[] find(String name) {
        for (String[] picture : PICTURES) {
            if (picture[0].equals(name)) {
                return picture;
            }
        }
        return null;
    }

    private static byte[] picture(String[] picture) throws IOException {
        int height = picture.length > 3 ? Integer.parseInt(picture[3]) : SIZE;
        BufferedImage image = new BufferedImage(SIZE, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(Integer.parseInt(picture[1], 16)));
        graphics.fillRect(0, 0, SIZE, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
