/*
 * Uploads files through the sdk's FileUploadingService against StubServer and checks what the
 * caller's listeners hear. Each service comes from service(), whose listeners put a URL, a fid or
 * "error <code>" into heard under the file's path and collect the completion batches. await polls
 * heard for one path, so each case uses its own file name. The first test checks an image's
 * resized upload, a repeated add answered from the earlier batch, and a video read back through a
 * signed URL; the second checks the error codes for a missing file, an empty file, a refused token
 * and an unknown upload address.
 */
package com.dy.rcp;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.dy.sdk.utils.ali.ALiUrlHelper;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's uploads (FileUploadingService): an image scaled and sent as the multipart part "file" to the stand-in's file
 * server, whose URL comes back; a video put through the served OSS SDK into the stand-in's OSS-shaped store; and the
 * error codes the caller gets.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkUploadTest {
    private Application app;
    private String token;
    /** What the caller heard, by file path: the URL (or fid) of an upload, or "error <code>". */
    private final Map<String, String> heard = new ConcurrentHashMap<>();
    /** The completion batches the caller got. */
    private final List<List<UploadService.ReturnEntity>> batches = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.pointAtStandIn(app);
        // The login token goes into the upload URL's query.
        token = SdkTestSupport.token();
        // Registers the extensions the tests' files use, so a MIME lookup by extension finds
        // image/png, video/mp4 and text/plain.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    private String uploadUrl(String token) {
        // m, picType and pub are sent as they stand; only the token differs between cases.
        return StubServer.BASE + "fs/Fsrv/srv/api/uload?m=C&picType=2&pub=1&token=" + token;
    }

    /** A new upload service whose listeners report to heard. */
    private FileUploadingService service(String url) {
        // Each call makes a new service, but what its listeners hear goes into the test's shared
        // heard and batches.
        FileUploadingService s = new FileUploadingService();
        s.setDefaultUploadUrl(url);
        s.setOnLoadErrorListener(new FileUploadingService.OnUploadErrorListener() {
            public void LoadError(String uploadUrl, String filePath, int code) {
                heard.put(filePath, "error " + code);
            }
        });
        s.setOnUploadSucceedListener(new FileUploadingService.OnUploadSucceedListener() {
            public void uploadSucceed(String uploadUrl, String filePath, String httpUrl, UpLoadFileBean bean) {
                heard.put(filePath, httpUrl);
            }

            public void uploadTaskComplete(List<UploadService.ReturnEntity> returnList) {
                batches.add(returnList);
            }
        });
        return s;
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /**
     * Waits up to 15 s for the path to be heard, then returns what was heard, or null when nothing
     * came.
     */
    private String await(File f) {
        Screen.settle(15000, () -> heard.containsKey(f.getPath()));
        return heard.get(f.getPath());
    }

    @Test
    public void imageIsScaledAndSentAndVideoGoesThroughTheOssSdk() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2000x1500 PNG, wider than the screen, so the service has to shrink it.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileUploadingService s = service(uploadUrl(token));
        s.addTask(photo.getPath());
        String url = await(photo);
        assertTrue(url, url.startsWith(StubServer.BASE + "fs/pub/u"));
        byte[] sent = SdkTestSupport.fetch(url);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the header, which gives the width and MIME type of what the server stored
        // without decoding its pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, o);
        // The 2000 px wide PNG comes back 500 px wide and as a JPEG, so the service re-encodes the
        // image as well as scaling it.
        assertEquals("scaled to fit the 720x1280 screen", 500, o.outWidth);
        assertEquals("image/jpeg", o.outMimeType);

        // the same file again is answered from what was sent, as a batch of its own
        Screen.settle(5000, () -> batches.size() == 1);
        s.addTask(photo.getPath());
        // Checked without settling: the repeat is answered within addTask, and its entity carries
        // the first upload's URL.
        assertEquals(2, batches.size());
        assertEquals(url, batches.get(1).get(0).getEntity().getHttpUrl());

        byte[] lesson = "ftypmp42 第三课".getBytes("UTF-8");
        // a name with a space, '#', '&' and a quote travels whole in the upload-role request
        File video = file("第三课 #1 & \"复习\".mp4", lesson);
        // The video goes through the object-store path and is heard as a 24-character fid, not as
        // a URL.
        s.addTask(video.getPath());
        final String fid = await(video);
        assertEquals(fid, 24, fid.length());
        final String[] signed = new String[1];
        // The fid is turned into a signed address asynchronously; onError leaves "error", which
        // makes the read-back fail.
        ALiUrlHelper.getUrl(token, fid, new ALiUrlHelper.OnCallUrl() {
            public void onSuccess(String u) {
                signed[0] = u;
            }

            public void onError() {
                signed[0] = "error";
            }
        });
        Screen.settle(10000, () -> signed[0] != null);
        assertArrayEquals("the stored video reads back: " + signed[0], lesson, SdkTestSupport.fetch(signed[0]));
        System.out.println("image uploaded to " + url + ", video stored as " + fid + " at " + signed[0]);
    }

    @Test
    public void errorCodesComeBackAsTheServiceGivesThem() throws Exception {
        // before any upload, there is nothing waiting and nothing to take off
        ReflectionHelpers.setStaticField(UploadService.class, "hashMap", null);
        assertEquals(0, service(uploadUrl(token)).getWaitTaskCount());
        assertFalse(service(uploadUrl(token)).removeTask("never.png"));

        File missing = new File(app.getFilesDir(), "missing.png");
        // A path with no file gives code 2, an empty file 3, a token the server refuses 301, and
        // an upload address the server doesn't serve -1. Each case has a new service and its own
        // path, so the answers don't mix.
        service(uploadUrl(token)).addTask(missing.getPath());
        assertEquals("error 2", await(missing));

        File empty = file("empty.txt", new byte[0]);
        service(uploadUrl(token)).addTask(empty.getPath());
        assertEquals("error 3", await(empty));

        File note = file("note.txt", "笔记".getBytes("UTF-8"));
        service(uploadUrl("not-a-token")).addTask(note.getPath());
        assertEquals("error 301", await(note));

        File other = file("other.txt", "笔记".getBytes("UTF-8"));
        service(StubServer.BASE + "fs/no/such/upload").addTask(other.getPath());
        assertEquals("error -1", await(other));
    }
}
