package com.jalrera.travelizeultrastd;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Starts the stub server (stubs/server: stand-in for the backend, SMS gateway and geocoder) once
 * per test JVM, and reads back what it received. Use as {@code @ClassRule}/{@code @Rule} or call
 * {@link #start()}. Reads go through the server itself, so they work from any Robolectric sandbox.
 */
public class StubServerRule extends ExternalResource {

    @Override
    protected void before() {
        start();
    }

    public static void start() {
        StubServer.start();
    }

    /** Every request so far, oldest first: its fields plus "@method", "@host", "@path" and "@body". */
    public static List<Map<String, String>> requests() {
        return list("requests");
    }

    /** The requests to one API path, e.g. requests("PostUserGetCordinates"). */
    public static List<Map<String, String>> requests(String name) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> m : requests())
            if ((m.get("@path") + "/").contains("/" + name + "/")) r.add(m);
        return r;
    }

    /** The messages the SMS gateway was asked to send: their fields (recipient, dmobile, message...). */
    public static List<Map<String, String>> sms() {
        return list("sms");
    }

    /** Reloads the seed (its dates from today) and clears both logs. */
    public static void reset() {
        fetch("reset");
    }

    static List<Map<String, String>> list(String what) {
        return new Gson().fromJson(fetch(what), new TypeToken<List<Map<String, String>>>() {}.getType());
    }

    static String fetch(String what) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/stub/" + what).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
