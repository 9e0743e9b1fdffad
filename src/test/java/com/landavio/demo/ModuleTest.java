/*
 * Drives KuangModule the way the page does. After a real MainActivity setup and a page load fired
 * by hand, each test calls the bridge's invoke entry with a JSON options string. It then reads the
 * callback scripts the WebView was asked to run. A MockWebServer serves the HTTP traffic for
 * sharing, upload and download and records the requests. Work on background threads is waited out
 * with RecordingWebView.idleUntil before the answers are checked.
 */
package com.landavio.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridge;
import com.blankj.utilcode.util.SPUtils;
import com.landavio.demo.Utils.MobPushMessageReceiver;
import com.mob.pushsdk.MobPushNotifyMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

// 每个调用都像页面那样进来: callNative 给的 options 经 JsBridge 的入口送到模块
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ModuleTest {
    /**
     * Declares the success, fail and progress callbacks with ids 0, 1 and 2; answers(n) later
     * filters the recorded scripts by these ids.
     */
    private static final String CALLBACKS = "\"success\":{\"jsCallbackId\":0},\"fail\":{\"jsCallbackId\":1},\"progress\":{\"jsCallbackId\":2}";
    private MainActivity activity;
    private JsBridge bridge;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void loadPage() {
        activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric does not load pages, so onPageFinished is called by hand; this runs the
        // kuang registration and sets regId.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/");
        // The bridge is the object MainActivity attached as the JavaScript interface, so the tests
        // use the same entry the page uses.
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface(JsBridge.NATIVE_NAME);
        // Scripts from setup and registration are dropped, so answers and index checks see only
        // the test's own calls.
        RecordingWebView.scripts.clear();
        // Bytes that are not an image fail to decode, as on a device, so the image-sharing failure
        // case can happen.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void call(String method, String options) {
        // Each call gets eventId = fixed prefix + method name, plus eventName, the way callNative
        // adds them; for example addEventListener gets "1766000000000addEventListener", which the
        // removal test quotes later. idle() then runs any work posted to the main thread.
        bridge.invoke("module", method, "{" + options + ",\"eventId\":\"1766000000000" + method + "\",\"eventName\":\"" + method + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 页面第 id 个函数收到的参数
    private static List<String> answers(int id) {
        String prefix = "JsBridge.callbacks[" + id + "](";
        // Callback scripts start with JsBridge.callbacks[id]( ; the substring drops that prefix
        // and the last two characters, which leaves only the argument text.
        return RecordingWebView.scripts.stream().filter(s -> s.startsWith(prefix))
                .map(s -> s.substring(prefix.length(), s.length() - 2)).collect(Collectors.toList());
    }

    private static String last(List<String> list) {
        // Returns an empty string when nothing arrived, so a contains check fails instead of
        // throwing.
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    private File file(String name, byte[] content) throws Exception {
        // Files go in the activity's cache directory, so the upload code can read them by absolute
        // path.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void notificationTokenToSuccess() {
        call("getNotificationToken", CALLBACKS);
        // Exactly one success answer is expected, and it holds the regId that was stored during
        // loadPage.
        assertEquals(List.of("{\"provider\":\"MobTech\",\"token\":\"" + MobPushMessageReceiver.regId + "\"}"), answers(0));
    }

    @Test
    public void openVconsoleInjectsIt() {
        call("openVconsole", CALLBACKS);
        // Index 0 works because setup scripts were cleared, so the console injection is the first
        // script recorded.
        assertTrue(RecordingWebView.scripts.get(0).contains("vconsole.min.js"));
    }

    @Test
    public void shareTextOpensChooserThenSuccess() {
        call("shareToSystem", "\"type\":\"text\",\"title\":\"T\",\"text\":\"hello\",\"link\":\"http://localhost/a\"," + CALLBACKS);
        // A text share opens a chooser that wraps ACTION_SEND, with the text and the link joined
        // by a newline.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello\nhttp://localhost/a", send.getStringExtra(Intent.EXTRA_TEXT));
        // The success answer comes only after a main-thread delay, so the clock moves on two
        // seconds before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("{\"msg\":\"分享成功\"}"), answers(0));
    }

    @Test
    public void shareImageFromServerElseError() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(UtilsTest.png())));
        call("shareToSystem", "\"type\":\"image\",\"images\":[\"" + server.url("/a.png") + "\"]," + CALLBACKS);
        // An image share downloads first on another thread, so the test waits until a started
        // activity appears.
        RecordingWebView.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared image must be a content Uri, not a plain file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // A local path that does not exist gets the fixed error message, and it comes through
        // success.
        call("shareToSystem", "\"type\":\"image\",\"images\":[\"/nowhere/none.png\"]," + CALLBACKS);
        RecordingWebView.idleUntil(() -> !answers(0).isEmpty());
        assertEquals(List.of("{\"msg\":\"分享失败,文件地址有误\"}"), answers(0));
    }

    @Test
    public void multipartUploadSendsFileAndFormData() throws Exception {
        server.enqueue(new MockResponse().setBody("saved"));
        // The extra dot in the name checks that the full file name is sent and that the MIME type
        // follows the last extension.
        File photo = file("photo.v2.png", "PNGDATA".getBytes());
        call("uploadFileWithFormData", "\"url\":\"" + server.url("/up") + "\",\"filePath\":\"" + photo + "\",\"header\":{\"token\":\"t1\"},\"formData\":{\"a\":\"b\"}," + CALLBACKS);
        // takeRequest blocks until the upload thread's request reaches the server.
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertEquals("t1", request.getHeader("token"));
        assertTrue(body.contains("filename=\"photo.v2.png\""));
        assertTrue(body.contains("Content-Type: image/png"));
        assertTrue(body.contains("PNGDATA"));
        // formData travels as its own part that carries the JSON text.
        assertTrue(body.contains("name=\"formData\""));
        assertTrue(body.contains("{\"a\":\"b\"}"));
        RecordingWebView.idleUntil(() -> !answers(0).isEmpty());
        // The server's plain body comes back quoted as a JSON string.
        assertEquals(List.of("\"saved\""), answers(0));
    }

    @Test
    public void base64UploadSendsJsonAndReportsProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // The upper-case extension checks that the type is sent in lower case as txt.
        File note = file("note.TXT", "hello".getBytes());
        call("uploadFile", "\"url\":\"" + server.url("/up") + "\",\"filePath\":\"" + note + "\",\"header\":{\"token\":\"t1\"},\"formData\":{\"a\":\"b\"}," + CALLBACKS);
        RecordedRequest request = server.takeRequest();
        assertEquals("t1", request.getHeader("token"));
        String body = request.getBody().readUtf8();
        // The base64 value must match the five bytes written to the file above.
        assertTrue(body.contains("\"base64Data\":\"aGVsbG8=\""));
        assertTrue(body.contains("\"type\":\"txt\""));
        // formData is sent as a JSON-encoded string, which is why the quotes are escaped.
        assertTrue(body.contains("\"formData\":\"{\\\"a\\\":\\\"b\\\"}\""));
        RecordingWebView.idleUntil(() -> !answers(0).isEmpty());
        assertEquals(List.of("\"{\\\"code\\\":0}\""), answers(0));
        // Only the last progress report is checked, and it must reach 100 percent.
        assertTrue(last(answers(2)).contains("\"percent\":100"));
    }

    @Test
    public void uploadWithoutResponseAnswersError() throws Exception {
        String url = server.url("/up").toString();
        // The URL is taken first and the server is then shut, so the connection fails and the
        // no-response path runs.
        server.shutdown();
        call("uploadFile", "\"url\":\"" + url + "\",\"filePath\":\"" + file("note.txt", "hello".getBytes()) + "\"," + CALLBACKS);
        RecordingWebView.idleUntil(() -> !answers(0).isEmpty());
        // The failure still comes through success, as text with an errorMessage field.
        assertTrue(answers(0).get(0).contains("errorMessage"));
    }

    @Test
    public void uploadMediaWithoutTokenAnswersError() {
        call("uploadMedia", "\"token\":\"\",\"filePath\":\"/a.png\",\"key\":\"k\"," + CALLBACKS);
        // No background wait is used, so the blank token is rejected before any network work
        // starts.
        assertEquals(List.of("\"{\\\"error\\\":\\\"token 不能为空\\\"}\""), answers(0));
    }

    @Test
    public void downloadSavesFileAndReportsProgress() throws Exception {
        // 20000 bytes gives more than one progress report, as checked below.
        byte[] data = new byte[20000];
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        call("download", "\"url\":\"" + server.url("/files/report.pdf") + "\"," + CALLBACKS);
        RecordingWebView.idleUntil(() -> !answers(0).isEmpty());
        String answer = answers(0).get(0);
        assertTrue(answer, answer.contains("下载成功"));
        // The saved path is cut out of the success text, from the first slash to the end of
        // report.pdf (10 characters); the file's length must then equal the 20000 bytes served.
        String path = answer.substring(answer.indexOf("/"), answer.indexOf("report.pdf") + 10);
        assertEquals(20000, new File(path).length());
        List<String> progress = answers(2);
        assertTrue(progress.size() > 1);
        assertTrue(last(progress).contains("\"percent\":100"));
    }

    @Test
    public void openedNotificationReachesListenerUntilRemoved() {
        // Only a success callback is declared; its id 0 keeps getting every opened notification
        // until it is removed.
        call("addEventListener", "\"options\":{},\"success\":{\"jsCallbackId\":0}");
        HashMap<String, String> extras = new HashMap<>();
        extras.put("link", "http://localhost/news 1");
        MobPushNotifyMessage message = new MobPushNotifyMessage("m1", "T", "C", extras);
        // Calls the receiver directly, the way the push SDK does when a notification is opened.
        new MobPushMessageReceiver().onNotifyMessageOpenedReceive(activity, message);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification reaches the page as msgId, title and content, with the extras under
        // customContent.
        assertEquals(List.of("{\"msgId\":\"m1\",\"title\":\"T\",\"content\":\"C\",\"customContent\":{\"link\":\"http://localhost/news 1\"}}"), answers(0));

        // Removes the eventId that call() gave to the add, nested in options because that is where
        // removeEventListener reads it; the answer goes to id 1, so the id 0 count is unchanged.
        call("removeEventListener", "\"options\":{\"eventId\":\"1766000000000addEventListener\"},\"success\":{\"jsCallbackId\":1}");
        // Clearing the stored notification makes sure the check below sees this second delivery.
        SPUtils.getInstance().remove("notification");
        new MobPushMessageReceiver().onNotifyMessageOpenedReceive(activity, message);
        shadowOf(Looper.getMainLooper()).idle();
        // With no listeners left, id 0 still has one answer, and the message is saved to
        // preferences as its toString text.
        assertEquals(1, answers(0).size());
        assertEquals(message.toString(), SPUtils.getInstance().getString("notification"));
    }
}
