/*
 * Scans a payment code from the camera preview and submits it. The surface callback opens the
 * camera and starts the preview, and onPreviewFrame tries to decode each frame. The first decoded
 * code goes to pay, which builds the bill number and request URL and hands them to AsyncAlipay,
 * with mainActivity.act as the screen for the result. pay then closes the scanner. The "amount"
 * extra must hold a decimal number string.
 */
package com.EvsaRia.activity.client;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.EvsaRia.R;
import com.EvsaRia.activity.mainActivity;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.AsyncAlipay;
import com.EvsaRia.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 扫描顾客的付款码，识别后提交付款 (AsyncAlipay)，结果显示在收银主界面
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private String amount;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		amount = getIntent().getStringExtra("amount");
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Any failure in opening or starting the camera closes the screen after a toast.
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			ToastUtil.showToast(this, "打开相机失败！");
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Clearing the callback stops later frames, so one code makes exactly one payment
			// request.
			camera.setPreviewCallback(null);
			pay(code);
		} catch (NotFoundException e) {
			// 本帧没有条码，继续扫描
		}
	}

	/** 同 mainActivity.CXlistener 的单号与请求，加上付款码 */
	private void pay(String code) {
		// The amount times 100 as a whole number. Math.round takes the nearest integer, so "12.34"
		// gives 1234 even if the float product lands just off it.
		long total = Math.round(Float.parseFloat(amount) * 100);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Joins the time to the second, the machine id from its sixth character on, and a 4-digit
		// random number. deCryptNUM then turns all of it into digits.
		String billstr = simpleDateFormat.format(new Date()) + Apkutils.UUID.substring(5) + Apkutils.getRandom();
		billstr = Apkutils.Company_id + Apkutils.Shop_id + "S" + Apkutils.deCryptNUM(billstr);
		String url = Apkutils.str_encrypt("http://www.payservice.example/WxpayV4/wxpay/", "micropay.php",
				"fkid=1" + "&bill=" + billstr + "&shopid=" + Apkutils.Shop_id + "&total=" + total + "&companyid="
						+ Apkutils.Company_id + "&userid=" + Apkutils.Userid + "&code=" + code,
				Apkutils.Shop_name);
		AsyncAlipay asyncAlipay = new AsyncAlipay();
		asyncAlipay.setUrlstr(url);
		asyncAlipay.setOrderid(billstr);
		asyncAlipay.setCode(code);
		asyncAlipay.setActivity(mainActivity.act);
		asyncAlipay.execute();
		finish();
	}
}
