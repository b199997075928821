package org.cny.jwf.netw.r;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * REPLACEMENT for the maker's jwf IM library, written from its callers: one socket connection to the IM server.
 * A frame is one JSON object on one line: a command {"cmd":name,"sid":n,...} is answered by {"sid":n,"code":..,
 * "err":..,"res":..}; the server pushes a message as {"cmd":"m","m":{Msg}}.
 */
public class Netw implements Closeable {
    private final Socket sck;
    private final BufferedReader in;
    private final Writer out;

    public Netw(String host, int port, int timeout) throws IOException {
        sck = new Socket();
        sck.connect(new InetSocketAddress(host, port), timeout);
        in = new BufferedReader(new InputStreamReader(sck.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(sck.getOutputStream(), StandardCharsets.UTF_8);
    }

    public synchronized void write(JsonObject frame) throws IOException {
        out.write(frame.toString());
        out.write('\n');
        out.flush();
    }

    /** The next frame, or null when the server closed the connection. */
    public JsonObject read() throws IOException {
        String line;
        do {
            line = in.readLine();
        } while (line != null && line.trim().isEmpty());
        return line == null ? null : JsonParser.parseString(line).getAsJsonObject();
    }

    @Override
    public void close() {
        try {
            sck.close();
        } catch (IOException e) {
            // closing anyway
        }
    }
}
