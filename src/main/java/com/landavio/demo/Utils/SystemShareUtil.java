/*
 * Opens the Android system share chooser for text, a single image or several images, as described
 * by a map, and reports the outcome to a static listener. Images are first fetched through
 * DownloadImageUtil to obtain a content Uri. The multi-image path collects the Uris and opens the
 * chooser only once it has one Uri per input path. Success is reported two seconds after the
 * chooser is started, whatever the user then does. Handlers are created without an explicit
 * Looper, so callers must be on a thread that has one, such as the main thread.
 */
package com.landavio.demo.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemShareUtil {

    /**
     * Static and shared by every share call; it receives maps whose "msg" key holds a success or
     * failure text.
     */
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    //  type 必填: text、image、images,其它类型按 text 分享
    //  选填: title、text、link、images(图片地址数组)
    public static void share(final Map msg) {
        // The "type" key is required: if it is missing, toString on null throws
        // NullPointerException. Matching ignores case, so "IMAGE" works.
        String type = msg.get("type").toString().toLowerCase();
        String text = "";
        if (msg.containsKey("text") && msg.get("text") != null) {
            text = msg.get("text").toString();
        }
        String title = "";
        if (msg.containsKey("title") && msg.get("title") != null) {
            title = msg.get("title").toString();
        }
        String link = "";
        if (msg.containsKey("link") && msg.get("link") != null) {
            link = msg.get("link").toString();
        }
        // Defaults to an empty list; a non-List value under "images" would fail the cast.
        List images = new ArrayList();
        if (msg.containsKey("images") && msg.get("images") != null) {
            images = (List) msg.get("images");
        }
        // "text" and any unrecognised type both share the text and link joined by a newline; for
        // example, text "Hi" with no link sends "Hi\n".
        if (type.equals("text")) {
            shareText(text + "\n" + link, title);
        } else if (type.equals("images")) {
            shareImages(images, title);
        } else if (type.equals("image")) {
            // Only the first path is shared; an empty list does nothing and the listener is not
            // called.
            if (images.size() > 0) {
                shareSingleImage((String) images.get(0), title);
            }
        } else {
            shareText(text + "\n" + link, title);
        }
    }

    private static void shareText(String text, String title) {
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        // The chooser title comes from the map's "title", or an empty string.
        intent = Intent.createChooser(intent, title);
        ActivityUtils.getTopActivity().startActivity(intent);
        if (mListener != null) {
            final Map m = new HashMap();
            m.put("msg", "分享成功");
            // This Handler binds to the calling thread's Looper, and the success message is posted
            // 2000 ms after the chooser starts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.OnListener(m);
                }
            }, 1000 * 2);
        }
    }

    /**
     * Only failure is reported on this path: a null Uri from the download sends the "file address
     * wrong" message and no chooser opens.
     */
    private static void shareSingleImage(String imagePath, final String title) {
        DownloadImageUtil downloadImageUtil = new DownloadImageUtil();
        downloadImageUtil.donwloadImg(imagePath, false, false, new DownloadImageUtil.onListener() {
            @Override
            public void OnListener(Uri imgUri, Bitmap bitmap) {
                if (imgUri == null) {
                    if (mListener != null) {
                        final Map m = new HashMap();
                        m.put("msg", "分享失败,文件地址有误");
                        mListener.OnListener(m);
                    }
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                intent.setType("image/*");
                intent = Intent.createChooser(intent, title);
                ActivityUtils.getTopActivity().startActivity(intent);
            }
        });
    }

    private static void shareImages(final List<String> imgs, final String title) {
        // A null list reports failure and returns only when a listener is set.
        if (imgs == null && mListener != null) {
            final Map m = new HashMap();
            m.put("msg", "分享失败,文件地址有误");
            mListener.OnListener(m);
            return;
        }
        // Each successful download posts the shared Uri list here, and the chooser opens once its
        // size equals the number of paths. For example, three paths open it on the third success.
        // If any download fails, the size never reaches the count, so only the failure message is
        // sent.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<Uri> uris = (ArrayList<Uri>) msg.obj;
                if (uris.size() == imgs.size()) {
                    shareToSystemImages(uris, title);
                }
            }
        };
        // One list is shared by every download callback; each message carries the same reference,
        // so the handler always sees the current count.
        final ArrayList<Uri> imgUrils = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            String imagePath = imgs.get(i);
            DownloadImageUtil downloadImageUtil = new DownloadImageUtil();
            downloadImageUtil.donwloadImg(imagePath, false, false, new DownloadImageUtil.onListener() {
                @Override
                public void OnListener(Uri imgUri, Bitmap bitmap) {
                    if (imgUri == null) {
                        if (mListener != null) {
                            final Map m = new HashMap();
                            m.put("msg", "分享失败,文件地址有误");
                            mListener.OnListener(m);
                        }
                        return;
                    }
                    imgUrils.add(imgUri);
                    Message msg = new Message();
                    msg.obj = imgUrils;
                    // Routing through the handler runs the size check on the handler's thread
                    // rather than in the download callback.
                    handler.sendMessage(msg);
                }
            });
        }

    }

    private static void shareToSystemImages(ArrayList<Uri> uris, String title) {
        // The initial ACTION_SEND is replaced by ACTION_SEND_MULTIPLE before launch, and all Uris
        // go in as one EXTRA_STREAM list.
        Intent share_intent = new Intent(Intent.ACTION_SEND);//分享
        //分享列表
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share_intent.setType("image/*");//分享的类型 多张
        //设置分享列表的标题
        share_intent = Intent.createChooser(share_intent, title);
        ActivityUtils.getTopActivity().startActivity(share_intent);
        // As with text, "success" is posted 2 seconds after the chooser launches and does not mean
        // the user completed a share.
        if (mListener != null) {
            final Map m = new HashMap();
            m.put("msg", "分享成功");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.OnListener(m);
                }
            }, 1000 * 2);
        }
    }

    public interface onListener {
        void OnListener(Map info);
    }
}
