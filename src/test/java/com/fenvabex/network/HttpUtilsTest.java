/*
 * Checks HttpUtils against a loopback HttpServer started for each test: URL and body building,
 * bean parsing, failures, cancelling by tag and file downloads. The server answers /file with
 * 50000 counting bytes, /bad with HTML and /status with code 500. Any other path, with /slow
 * delayed 1.5 s, gets JSON whose data.request echoes the method, raw path and query, Content-Type
 * and body. Recorder logs each BeanCallback call in order and whether all ran on the main looper.
 * await idles that looper while polling, because the callbacks are posted there. The server
 * property is cleared before and after each test so an address rewrite does not leak between
 * tests.
 */
package com.fenvabex.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.network.bean.BaseResponseBean;
import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The network library's rules, against a loopback server that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final byte[] file = new byte[50000];

    /**
     * The parsed answer: act and msg come from BaseResponseBean, and data.request is the echoed
     * line.
     */
    public static class Echo extends BaseResponseBean<Echo.Data> {
        public static class Data {
            private String request;

            public String getRequest() {
                return request;
            }
        }
    }

    /** Records every callback, and whether it ran on the main thread. */
    class Recorder<T> extends BeanCallback<T> {
        final List<String> calls = new ArrayList<>();
        T result;
        Throwable error;
        /**
         * Starts true and is ANDed on every call, so one call off the main looper leaves it false.
         */
        boolean onMain = true;

        private void record(String call) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            calls.add(call);
        }

        @Override public void onStart() { record("start"); }
        @Override public void onSuccess(T t) { record("success"); result = t; }
        @Override public void onFailure(Throwable e) { record("failure"); error = e; }
        @Override public void onComplete() { record("complete"); }
    }

    class EchoRecorder extends Recorder<Echo> {
    }

    @Before
    public void setUp() throws Exception {
        // Byte i holds i modulo 256 because the cast wraps. A download that drops or reorders
        // bytes then fails the array compare.
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;
        // Port 0 lets the system pick a free port, which base reads back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer;
            int code = 200;
            if (path.equals("/file")) {
                answer = file;
            } else if (path.equals("/bad")) {
                answer = "<html>not json</html>".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/status")) {
                code = 500;
                answer = "{\"act\":0}".getBytes(StandardCharsets.UTF_8);
            } else {
                if (path.equals("/slow")) {
                    // The 1.5 s delay keeps the request in flight long enough for the cancel test
                    // to cancel it.
                    try { Thread.sleep(1500); } catch (InterruptedException ignored) { }
                }
                String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
                        + exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body;
                // The answer adds an "unknown" field and data.more, neither of which Echo
                // declares, so parsing must ignore them. TextNode.valueOf writes the request as a
                // quoted, escaped JSON string.
                answer = ("{\"act\":3,\"msg\":\"m\",\"unknown\":[1],\"data\":{\"request\":"
                        + com.fasterxml.jackson.databind.node.TextNode.valueOf(request) + ",\"more\":true}}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        // A cached thread pool lets the two /slow requests run at the same time instead of one
        // after the other.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s. One more idle runs any callback posted just before the loop ended.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buildsQueryAndBody_andParsesBeanIgnoringUnknownFields() throws Exception {
        EchoRecorder get = new EchoRecorder();
        HttpUtils.getInstance().get("t", base + "/echo?x=1",
                new HttpRequest.ClientBuilder().addUrlParams("appid", "a b&c").addUrlParams("channel", "GP").build(), get);
        await(() -> get.calls.contains("complete"));
        assertEquals("[start, success, complete]", get.calls.toString());
        assertTrue(get.onMain);
        assertEquals(3, get.result.getAct());
        assertEquals("m", get.result.getMsg());
        // The existing query x=1 is kept, then appid is encoded with %20 for the space and %26 for
        // the ampersand. A GET sends no Content-Type, so the header reads null and the body is
        // empty.
        assertEquals("GET /echo?x=1&appid=a%20b%26c&channel=GP null ", get.result.getData().getRequest());

        // the server setting sends a maker's address to the local server, keeping path and query
        System.setProperty(HttpUtils.SERVER_PROPERTY, base);
        EchoRecorder post = new EchoRecorder();
        HttpUtils.getInstance().post("t", "https://stats.example/user/log/game?v=2",
                new HttpRequest.ClientBuilder().addUrlParams("k", "v").addBodyParams("{\"appId\":\"x\"}").build(), post);
        await(() -> post.calls.contains("complete"));
        assertEquals("[start, success, complete]", post.calls.toString());
        // Host and scheme are replaced by base, while the path, v=2 and the added k=v remain.
        // addBodyParams sends the JSON as application/json in UTF-8.
        assertEquals("POST /user/log/game?v=2&k=v application/json; charset=utf-8 {\"appId\":\"x\"}",
                post.result.getData().getRequest());
    }

    @Test
    public void badStatusBadBodyOrBadUrl_reachOnFailure() throws Exception {
        EchoRecorder status = new EchoRecorder();
        EchoRecorder body = new EchoRecorder();
        EchoRecorder down = new EchoRecorder();
        EchoRecorder url = new EchoRecorder();
        // Four ways to fail: status 500, a body that is not JSON, a refused connection on port 1
        // and a string that is no URL. Each must give start, failure, complete on the main looper
        // with no result.
        HttpUtils.getInstance().get("t", base + "/status", null, status);
        HttpUtils.getInstance().get("t", base + "/bad", null, body);
        HttpUtils.getInstance().post("t", "http://127.0.0.1:1/user/log/ad", null, down);
        HttpUtils.getInstance().get("t", "not a url", null, url);
        await(() -> status.calls.contains("complete") && body.calls.contains("complete")
                && down.calls.contains("complete") && url.calls.contains("complete"));
        for (EchoRecorder r : new EchoRecorder[]{status, body, down, url}) {
            assertEquals("[start, failure, complete]", r.calls.toString());
            assertTrue(r.onMain);
            assertNull(r.result);
        }
        // The status code must appear in the error's message.
        assertTrue(status.error.getMessage().contains("500"));
    }

    @Test
    public void cancelByTag_dropsOnlyThatTagsAnswer() throws Exception {
        Object tag = new Object();
        EchoRecorder cancelled = new EchoRecorder();
        EchoRecorder other = new EchoRecorder();
        HttpUtils.getInstance().get(tag, base + "/slow", null, cancelled);
        HttpUtils.getInstance().get("other", base + "/slow", null, other);
        // 300 ms lets both /slow requests reach the server before the cancel.
        Thread.sleep(300);
        HttpUtils.getInstance().cancelRequestByTag(tag);
        await(() -> cancelled.calls.contains("complete") && other.calls.contains("complete"));
        // A cancelled request still gets start and complete but neither success nor failure, while
        // the request under the other tag succeeds.
        assertEquals("[start, complete]", cancelled.calls.toString());
        assertEquals("[start, success, complete]", other.calls.toString());
    }

    @Test
    public void fileCallBack_writesFileWithProgress() throws Exception {
        File dir = new File(tmp.getRoot(), "Download");
        List<Float> progress = new ArrayList<>();
        List<String> calls = new ArrayList<>();
        File[] result = new File[1];
        // The Download folder does not exist under tmp beforehand. Reading the result afterwards
        // proves the callback created it and wrote the file there.
        HttpUtils.getInstance().get("apk", base + "/file", null, new FileCallBack(dir.getPath(), "game.apk.cache") {
            // Every progress report must carry the full 50000-byte length as its total.
            @Override public void onDownProgress(float p, long total) { progress.add(p); assertEquals(file.length, total); }
            @Override public void onSuccess(File f) { calls.add("success"); result[0] = f; }
            @Override public void onFailure(Throwable e) { calls.add("failure " + e); }
            @Override public void onComplete() { calls.add("complete"); }
        });
        await(() -> calls.contains("complete"));
        assertEquals("[success, complete]", calls.toString());
        assertEquals(new File(dir, "game.apk.cache"), result[0]);
        assertArrayEquals(file, Files.readAllBytes(result[0].toPath()));
        // The last progress value must be exactly 1.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
    }
}
