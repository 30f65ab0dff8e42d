package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app server that 003_pay talks to (c.tieba.example), a billing server that is
 * not rebuilt. c/e/mema/buyprops makes an order from the posted values with goods and prices from
 * a small table of its own; c/e/mema/getpayinfo answers "not paid yet" (2) for its own orders and
 * "no order" (3) for an id it never made; mo/shop serves a plain page.
 */
public class AppServer extends StubServer {

    /** props_id: goods name, price of one in cents, sign method (1 MD5, 2 RSA), charset (1 UTF-8, 2 GBK). */
    private static final String[][] GOODS = {
        {"1", "T豆", "100", "1", "1"},
        {"2", "会员", "1500", "2", "2"},
    };

    private final Map<String, String[]> orders = new ConcurrentHashMap<String, String[]>();
    private final AtomicInteger nextOrder = new AtomicInteger(1000);

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        try {
            if (path.equals("/c/e/mema/buyprops")) {
                sendJson(exchange, buy(params.get("props_id"), params.get("quan_num")));
            } else if (path.equals("/c/e/mema/getpayinfo")) {
                int status = orders.containsKey(String.valueOf(params.get("pay_id"))) ? 2 : 3;
                sendJson(exchange, new JSONObject().put("error_code", 0).put("data",
                        new JSONObject().put("pay_status", status)));
            } else if (path.equals("/mo/shop")) {
                send(exchange, 200, "text/html; charset=utf-8", "<html><body>shop</body></html>".getBytes("UTF-8"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject buy(String propsId, String count) throws JSONException {
        String[] goods = null;
        for (String[] row : GOODS) {
            if (row[0].equals(propsId)) {
                goods = row;
            }
        }
        if (goods == null) {
            return new JSONObject().put("error_code", 210001).put("error_msg", "没有这个道具");
        }
        int quantity = count != null && count.matches("[1-9][0-9]{0,2}") ? Integer.parseInt(count) : 0;
        if (quantity == 0) {
            return new JSONObject().put("error_code", 210002).put("error_msg", "购买数量不对");
        }
        String orderId = "order" + nextOrder.getAndIncrement();
        orders.put(orderId, goods);
        int amount = quantity * Integer.parseInt(goods[2]);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject payInfo = new JSONObject().put("order_id", orderId).put("goods_name", goods[1])
                .put("amount", amount).put("product_amount", quantity).put("sign_method", Integer.parseInt(goods[3]))
                .put("charset", goods[4]).put("currency", 1).put("client_ip", "127.0.0.1")
                .put("device", "android").put("return_url", "http://c.tieba.example/mo/shop")
                .put("security_timestamp", time).put("version", "1.0")
                .put("sign", md5(orderId + amount + time));
        return new JSONObject().put("error_code", 0).put("error_msg", "").put("data",
                new JSONObject().put("pay_info", payInfo));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
