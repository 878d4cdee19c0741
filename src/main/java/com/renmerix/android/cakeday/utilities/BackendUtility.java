/*
 * Reports an error text to a backend without blocking the caller: sendErrorMail hands the message
 * to a one-shot AsyncTask, whose doInBackground builds a URL-encoded form body and POSTs it with
 * HttpURLConnection to the URL, using the timeout held in AppConstantsUtility.
 */
package com.renmerix.android.cakeday.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class BackendUtility {

    private static final String TAG = "BackendUtility";

    /**
     * Posts the message as the form field "message" to ERROR_MAIL_URL on a background thread. The
     * caller expects no answer: the response code is only logged, and so is a failure.
     */
    public static void sendErrorMail(String message, Context context) {
        new SendErrorMailTask(message).execute();
    }

    private static class SendErrorMailTask extends AsyncTask<Void, Void, Void> {

        private final String message;

        SendErrorMailTask(String message) {
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // URL-encoding keeps an & or = inside the message from splitting the form; for
                // example "a=b&c" is sent as message=a%3Db%26c.
                byte[] body = ("message=" + URLEncoder.encode(message, "UTF-8")).getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(AppConstantsUtility.ERROR_MAIL_URL).openConnection();
                connection.setConnectTimeout(AppConstantsUtility.API_TIME_OUT);
                connection.setReadTimeout(AppConstantsUtility.API_TIME_OUT);
                connection.setRequestMethod("POST");
                // Without doOutput set, getOutputStream refuses to open a request body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
                // Reading the response code waits for the server's reply, so the POST has
                // completed before disconnect.
                Log.d(TAG, "Error mail response: " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception exception) {
                // Encoding, connection and timeout failures all end here and are only printed.
                exception.printStackTrace();
            }
            return null;
        }
    }
}
