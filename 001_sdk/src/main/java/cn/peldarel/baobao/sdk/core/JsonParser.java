/*
 * Parses a JSON text and keeps only its integer "code" field in a public field that callers read.
 */
package cn.peldarel.baobao.sdk.core;

import org.json.JSONObject;

/**
 * Reads the result code of a server reply: the reply's "code", 200 when it succeeded.
 */
public class JsonParser {

    /**
     * -1 until a reply with a code has been parsed.
     */
    public int code = -1;

    public void parse(String json) {
        try {
            code = new JSONObject(json).optInt("code", -1);
        } catch (Exception e) {
            // Any failure, including text that is not a JSON object, sets code back to -1 rather
            // than keeping an earlier result.
            code = -1;
        }
    }
}
