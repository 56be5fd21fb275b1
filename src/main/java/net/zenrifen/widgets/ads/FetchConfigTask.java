/*
 * Downloads one text resource off the main thread. execute hands the URL to doInBackground on a
 * worker thread, which reads the whole response into memory. AsyncTask then passes the result to
 * onPostExecute, which forwards it to the callback fixed at construction.
 */
package net.zenrifen.widgets.ads;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL given to execute and hands the body to the callback on the main thread; the body
 * is null when the request fails.
 */
public class FetchConfigTask extends AsyncTask<String, Void, String> {
    private final Callback callback;

    public FetchConfigTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first argument given to execute is used.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            } finally {
                // Runs after the return value is built and also when reading throws, so the
                // connection is released on every path.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Ends up here on a malformed URL, a failed connect or read, or an HTTP error status,
            // which makes getInputStream throw.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        callback.onDone(body);
    }

    public interface Callback {
        void onDone(String fetchedString);
    }
}
