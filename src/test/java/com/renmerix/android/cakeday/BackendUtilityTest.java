package com.renmerix.android.cakeday;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.BackendUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The mail about an unreadable Facebook date reaches the endpoint ERROR_MAIL_URL names.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendUtilityTest {

    @Test
    public void errorMailIsPostedToTheErrorMailUrl() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sendErrorMail", exchange -> {
            String request = exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            requests.add(request);
        });
        server.start();
        String errorMailUrl = AppConstantsUtility.ERROR_MAIL_URL;
        AppConstantsUtility.ERROR_MAIL_URL = "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/sendErrorMail";
        try {
            Context context = RuntimeEnvironment.getApplication();
            String message = context.getString(R.string.facebook_date_error_mail_template, "31 Smarch");

            BackendUtility.sendErrorMail(message, context);

            String request = requests.poll(10, TimeUnit.SECONDS);
            assertEquals("POST message=" + message, URLDecoder.decode(request, "UTF-8"));
        } finally {
            AppConstantsUtility.ERROR_MAIL_URL = errorMailUrl;
            server.stop(0);
        }
    }
}
