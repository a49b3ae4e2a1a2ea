package com.nortafen.sharan.mlearn.service;

import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Sends a JSON body to a url by the given method and hands back the answer's body.
 */
public class JSONParser {

    private final String url;
    private final String method;
    private final JSONObject body;

    public JSONParser(String url, String method, JSONObject body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    /**
     * Returns the body of the answer, or null when the request fails.
     */
    public String makeReq() {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            Scanner s = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } catch (IOException e) {
            Log.e("JSONParser", "Request failed: " + e.getMessage());
            return null;
        } finally {
            // Disconnecting also closes the streams, whether the request worked or failed.
            if (con != null) con.disconnect();
        }
    }
}
