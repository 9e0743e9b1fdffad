/*
 * Checks start-up from end to end: the page URL that MainActivity loads, the bridge interface, the
 * scripts added after a page finishes loading, console injection only in debug builds, and the
 * back key's behaviour. Each test begins from an empty preference store with exactly one recorded
 * launch, which matches a fresh install's first start.
 */
package com.landavio.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.apkfuns.jsbridge.JsBridge;
import com.blankj.utilcode.util.SPUtils;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.MobPushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // The static script list outlives each test, so it is emptied first.
        RecordingWebView.scripts.clear();
        // SPUtils 跨测试缓存 SharedPreferences: 回到新装后第一次启动
        SPUtils.getInstance().clear();
        // Records exactly one launch again after the clear, so firstTimeLaunch is expected to be
        // true.
        KuangUtil.addLauchHistory();
        activity = Robolectric.setupActivity(MainActivity.class);
        // MainActivity sets the WebView as its content view, so it is the first child of the
        // content frame.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loadsPageThenSetsUpKuang() {
        // The configured page_url is expected to be this address.
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface(JsBridge.NATIVE_NAME) instanceof JsBridge);

        // Robolectric does not load pages, so the finished callback is called by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/");

        String all = String.join("\n", RecordingWebView.scripts);
        // The injected scripts must include the kuang object, the callNative helper, the
        // per-method bindings and both ready events.
        assertTrue(all.contains("window.kuang = { a: 1 }"));
        assertTrue(all.contains("function callNative(eventName, options)"));
        assertTrue(all.contains("b.module.shareToSystem=f('module','shareToSystem')"));
        assertTrue(all.contains("window.kuang.shareToSystem = function(options)"));
        assertTrue(all.contains("window.kuang.addEventListener = function(params,func)"));
        assertTrue(all.contains("kuang_is_ready"));
        assertTrue(all.contains("push_is_ready"));
        // A build that is not debuggable must not get the console.
        assertFalse(all.contains("vconsole"));
        // The script that sets is_ready is the same one that sets the other kuang properties
        // checked below.
        String properties = RecordingWebView.scripts.stream().filter(s -> s.contains("window.kuang.is_ready = true;")).findFirst().get();
        // True because start() left exactly one launch in the history.
        assertTrue(properties.contains("window.kuang.firstTimeLaunch = true;"));
        assertTrue(properties.contains("window.kuang.push_is_ready = true;"));
        assertTrue(properties.contains("window.kuang.deviceInfo = {"));
        assertTrue(properties.contains("window.kuang.networkInfo = {"));
        assertTrue(properties.contains("window.kuang.launchHistory = [\""));
        // regId is set inside onPageFinished, so it must be non-null afterwards.
        assertNotNull(MobPushMessageReceiver.regId);
    }

    @Test
    public void debugBuildInjectsVconsole() {
        // Marks the app debuggable in the shadow package manager before the page finishes, so the
        // debug check made during onPageFinished sees the flag.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/");
        assertTrue(String.join("\n", RecordingWebView.scripts).contains("vconsole.min.js"));
    }

    @Test
    public void backKeyGoesBackElseTwoPressesExit() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/");
        // Two history entries give the WebView a page to go back to.
        shadowOf(webView).pushEntryToHistory("http://localhost:8080/");
        shadowOf(webView).pushEntryToHistory("http://localhost:8080/next");
        // The first back press goes back inside the WebView and leaves the activity open.
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After that step back there is no history left, so the second press only shows the exit
        // hint.
        pressBack();
        // ToastUtils 用它自己的布局 (utilcodex 的资源)
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("再次点击返回退出应用", toast.getText().toString());
        assertFalse(activity.isFinishing());
        // Keys other than back are not used up by the listener.
        assertFalse(keyListener().onKey(webView, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        // The exit path calls System.exit. A manager that throws from checkExit turns that call
        // into an exception the test can catch, and the empty checkPermission allows everything
        // else.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The next press after the hint finishes the activity and then asks to exit.
            pressBack();
            fail("no exit");
        } catch (SecurityException expected) {
            assertTrue(activity.isFinishing());
        } finally {
            // The old manager is put back, so later tests run without it.
            System.setSecurityManager(old);
        }
    }

    // Robolectric 的 WebView 不把按键交给 View 的分发, 这里直接交给它的按键监听, 如真机的 WebView
    private View.OnKeyListener keyListener() {
        // Reads View's internal listener record by reflection; it exists only after a listener is
        // set, so onPageFinished must have run first.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
    }

    private void pressBack() {
        View.OnKeyListener listener = keyListener();
        // Sends a down event and then an up event, like a real key press, so the listener sees
        // both.
        listener.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        listener.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
