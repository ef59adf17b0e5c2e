/*
 * Tests three helpers on their own: upZipFileService unpacking an archive, BitmapCache scaling and
 * keeping pictures, and AsyncCmd showing server replies. Files are built under
 * FileUtils.getSDPATH() plus Apkutils.Image, the folder the service and the cache work in. The
 * unzip helper holds the service's lock while it checks the old file, so the check runs before the
 * rename.
 */
package com.EvsaRia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.EvsaRia.Service.upZipFileService;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.AsyncCmd;
import com.EvsaRia.utils.BitmapCache;
import com.EvsaRia.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unzip service, the picture cache and the plain server request. */
public class LibraryTest extends AppTest {
	private static File image(String name) {
		return new File(FileUtils.getSDPATH() + Apkutils.Image + name);
	}

	/** The file's text, null when there is none. */
	private static String read(File file) {
		// Any read failure, such as a missing file, yields null instead of an exception, so
		// assertions can compare the result directly.
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static void write(File file, String text) throws Exception {
		// Creates the parent folders first, so writing works on a fresh SD path.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the unzip service, runs whileHeld while the service can't rename, and waits until it stops itself. */
	private static void unzip(File zip, Runnable whileHeld) {
		Intent intent = new Intent().putExtra("path", zip.getPath()).putExtra("folderPath", FileUtils.SDCardRoot);
		upZipFileService service = Robolectric.buildService(upZipFileService.class, intent).create().get();
		// The service's lock is held while the unzip starts and whileHeld runs. Per the helper's
		// contract, the rename cannot happen during whileHeld, so any check there sees the state
		// before it.
		synchronized (service) {
			service.onStartCommand(intent, 0, 1);
			whileHeld.run();
		}
		// The service stops itself when it finishes, whether the unzip worked or not.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void unzipServiceUnpacksAndTheNewTextTakesTheOldName() throws Exception {
		write(image(Apkutils.oldTxt), "old");
		File zip = new File(FileUtils.getSDPATH() + "update.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The newTxt entry lands in the image folder and is then renamed over oldTxt, so
			// newTxt no longer exists afterwards.
			out.putNextEntry(new ZipEntry(Apkutils.Image + Apkutils.newTxt));
			out.write("new".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry(Apkutils.Image + "a.png"));
			out.write(1);
		}
		// the start returns before the work is done: the unzip runs off the main thread
		unzip(zip, () -> assertFalse("new".equals(read(image(Apkutils.oldTxt)))));
		assertFalse(zip.exists());
		assertTrue(image("a.png").exists());
		assertFalse(image(Apkutils.newTxt).exists());
		assertEquals("new", read(image(Apkutils.oldTxt)));
	}

	@Test
	public void unzipServiceLeavesEverythingWhenTheZipCannotBeRead() throws Exception {
		write(image(Apkutils.oldTxt), "old");
		File zip = new File(FileUtils.getSDPATH() + "update.zip");
		write(zip, "not a zip");
		unzip(zip, () -> { });
		assertTrue(zip.exists());
		assertEquals("old", read(image(Apkutils.oldTxt)));
	}

	@Test
	public void bitmapCacheLoadsScaledKeepsAndDrops() throws Exception {
		image("").mkdirs();
		// A 400x400 source is asked for at width 100. The cache returns that scaled bitmap, the
		// same object on a repeat call, a new one after clearCache, and null for a missing file.
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", image("p.png"));
		BitmapCache cache = BitmapCache.getInstance();
		cache.clearCache();
		Bitmap first = cache.getBitmap("p.png", 1, 100, app);
		assertEquals(100, first.getWidth());
		assertSame(first, cache.getBitmap("p.png", 1, 100, app));
		cache.clearCache();
		assertNotSame(first, cache.getBitmap("p.png", 1, 100, app));
		assertNull(cache.getBitmap("missing.png", 2, 100, app));
	}

	private static void cmd(String url) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AsyncCmd cmd = new AsyncCmd();
		cmd.setUrlstr(url);
		cmd.setActivity(screen);
		cmd.execute();
	}

	@Test
	public void serverRequestShowsOnlyWhatIsNotJson() {
		// A login call with a JSON reply shows only the progress dialog, which is dismissed, so
		// the latest dialog is an invisible ProgressDialog.
		cmd(Apkutils.str_encrypt2("http://www.pay-server.example/WxpayV4/wxpay/", "loginusers.php",
				"user_id=9&password=9&flag=loginApp", ""));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// bill.php answers with HTML, which is not JSON, so the reply text is shown in a dialog.
		cmd("http://www.pay-server.example/Wxpay/webapp/bill.php");
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertTrue(dialogMessage(), dialogMessage().startsWith("<html>"));
		PayServer.stop();
		cmd("http://www.pay-server.example/Wxpay/webapp/bill.php");
		// With the server stopped, the request fails and shows the network failure message.
		waitForDialog("网络请求失败！！");
	}
}
