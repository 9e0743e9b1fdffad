/*
 * Tests the helper classes under Robolectric. They cover decoding images from disk, downloading an
 * image with the callback on the main thread, checking install permission both ways, and
 * first-launch detection from the stored history. The image data is made in memory with ImageIO,
 * and ModuleTest reuses the same generator.
 */
package com.landavio.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.demo.Utils.CommonUtil;
import com.landavio.demo.Utils.DownloadImageUtil;
import com.landavio.demo.Utils.InstallUtil;
import com.landavio.demo.Utils.KuangUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank 4 by 3 RGB image as PNG; the tests check the width 4 and the height 3
        // after decoding.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void diskBitmapOnlyForImages() throws Exception {
        File png = File.createTempFile("img", ".png");
        Files.write(png.toPath(), png());
        File txt = File.createTempFile("note", ".txt");
        Files.write(txt.toPath(), "not an image".getBytes());
        // 像真机一样, 不是图片的数据解不出 Bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A width of 4 proves that the generated PNG really decoded.
        Bitmap bitmap = CommonUtil.getDiskBitmap(png.getPath());
        assertEquals(4, bitmap.getWidth());
        // Text bytes give null instead of a Bitmap.
        assertNull(CommonUtil.getDiskBitmap(txt.getPath()));
    }

    @Test
    public void downloadImageKeepsFileAndAnswersUriOnMainThread() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        final List<Object> answer = new ArrayList<>();
        // The two false flags turn off the gallery save and the toast, so only the listener's
        // answer is seen.
        new DownloadImageUtil().donwloadImg(server.url("/a.png").toString(), false, false, new DownloadImageUtil.onListener() {
            @Override
            public void OnListener(Uri imgUri, Bitmap bitmap) {
                answer.add(Thread.currentThread());
                answer.add(imgUri);
                answer.add(bitmap);
            }
        });
        // Waits while running the main looper, which is where the listener's posted call runs.
        RecordingWebView.idleUntil(() -> !answer.isEmpty());
        // The server is shut only after the answer arrives, because the download thread uses it
        // until then.
        server.shutdown();
        // The listener ran on the test's own thread, which is the main thread under Robolectric.
        assertEquals(Thread.currentThread(), answer.get(0));
        Uri uri = (Uri) answer.get(1);
        // A content Uri shows the file was turned into a Uri through a provider rather than given
        // as a plain path.
        assertEquals("content", uri.getScheme());
        // The authority is the utility library's file provider for this package.
        assertEquals("com.landavio.demo.utilcode.fileprovider", uri.getAuthority());
        // Height 3 comes from the generated 4 by 3 image.
        assertEquals(3, ((Bitmap) answer.get(2)).getHeight());
    }

    @Test
    public void installPermissionGrantedOrDenied() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> answers = new ArrayList<>();
        InstallUtil.InstallPermissionCallBack callBack = new InstallUtil.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };
        // The permission is switched between the two calls, so the same callback records granted
        // and then denied, in that order.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        InstallUtil.checkInstallPermission(activity, callBack);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        InstallUtil.checkInstallPermission(activity, callBack);
        // The denied result shows that the permission was really read, which happens only at API
        // 26 or above.
        assertEquals(List.of("granted", "denied"), answers);
    }

    @Test
    public void onlyTheFirstLaunchIsFirst() {
        // Cleared because App already recorded a launch when the test application started.
        SPUtils.getInstance().clear();
        KuangUtil.addLauchHistory();
        // One entry counts as the first launch, two entries do not, and both entries are kept.
        assertEquals(1, KuangUtil.isFirstLauch());
        KuangUtil.addLauchHistory();
        assertEquals(0, KuangUtil.isFirstLauch());
        assertEquals(2, KuangUtil.getLauchHistory().size());
    }
}
