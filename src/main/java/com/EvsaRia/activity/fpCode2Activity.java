/*
 * Shows an invoice QR code for the current order and lets the user save or print it. onCreate
 * builds the order number and a payload from static Apkutils fields, encodes the payload with
 * CryptNUM, and renders the resulting link into the bitmap shown on screen. The print button posts
 * the payload plus remarks through Asyncfp and prints a receipt with that bitmap on the
 * device-engine printer. The save button writes the bitmap to a PNG named after the order number.
 * The listeners read bill, jine, rsgprint and bitmap, which are all filled in onCreate, so they
 * rely on it having run first.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.Asyncfp;
import com.EvsaRia.utils.BytesUtil;
import com.EvsaRia.utils.FileUtils;
import com.EvsaRia.utils.ImageCommon;
import com.EvsaRia.utils.ToastUtil;
import com.nexgo.oaf.apiv3.APIProxy;
import com.nexgo.oaf.apiv3.DeviceEngine;
import com.nexgo.oaf.apiv3.device.printer.AlignEnum;
import com.nexgo.oaf.apiv3.device.printer.DotMatrixFontEnum;
import com.nexgo.oaf.apiv3.device.printer.FontEntity;
import com.nexgo.oaf.apiv3.device.printer.LineOptionEntity;
import com.nexgo.oaf.apiv3.device.printer.OnPrintListener;
import com.nexgo.oaf.apiv3.device.printer.Printer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Screen that holds the order state for one QR code; the helper methods below can turn a bitmap
 * into raw printer bytes or print through an IWoyouService.
 */
public class fpCode2Activity extends Activity {
	
	/**
	 * Obtained once in onCreate; printer is taken from it and then used by printFPwifi.
	 */
	private DeviceEngine deviceEngine;
	private Printer printer;


	private ImageView iv_qr_code;
	private Button returnButton, saveButton, printButton;
	private Bitmap bitmap;
	private ImageView mImageView = null;
	private TextView Tjine = null;
	private TextView Tddh = null;
	/**
	 * Order number: either a freshly built ID or the externally supplied Apkutils.out_trade_no; it
	 * also names the saved PNG.
	 */
	private String bill = "";
	private String rsg = "";
	/**
	 * Copy of the payload before the fpMR remark is appended and before encoding; the print
	 * listener adds its own remarks to this copy.
	 */
	private String rsgprint = "";

	private EditText et_BZ;

	private ProgressBar mProgressBar = null;
	private Intent intent;

	/**
	 * Placeholder until onCreate copies Apkutils.Mjine into it.
	 */
	private String jine ="0";
	private String zffs="0";

	private String kpx = "";
	private LinearLayout LinearBZ;
	
	
	 private final int FONT_SIZE_SMALL = 20;
	    private final int FONT_SIZE_NORMAL = 24;
	    private final int FONT_SIZE_BIG = 32;
	    private FontEntity fontSmall = new FontEntity(DotMatrixFontEnum.CH_SONG_20X20, DotMatrixFontEnum.ASC_SONG_8X16);
	    private FontEntity fontNormal = new FontEntity(DotMatrixFontEnum.CH_SONG_24X24, DotMatrixFontEnum.ASC_SONG_12X24);
	    private FontEntity fontBold = new FontEntity(DotMatrixFontEnum.CH_SONG_32X32, DotMatrixFontEnum.ASC_SONG_BOLD_16X24);
	    private FontEntity fontBig = new FontEntity(DotMatrixFontEnum.CH_SONG_24X24, DotMatrixFontEnum.ASC_SONG_12X24,false,true);
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fpcodeview);

		deviceEngine = APIProxy.getDeviceEngine(getApplicationContext());

		printer = deviceEngine.getPrinter();
		
		
		 intent = getIntent();

		zffs = intent.getStringExtra("");
		
		
		SimpleDateFormat df = new SimpleDateFormat("");
		Date date = new Date();
		String ntime = df.format(date);

		// The generated ID joins a timestamp, the UUID from index 5 onward and a random part, then
		// passes them through deCryptNUM.
		String ID = Apkutils.deCryptNUM(ntime + Apkutils.UUID.substring(5)
				+ Apkutils.getRandom());

		// An existing external order number is reused as is, so the QR code and the saved file
		// follow that number instead of a new one.
		if (Apkutils.out_trade_no.equals("")) {

			bill = Apkutils.Company_id + Apkutils.Shop_id + "" + ID;
		} else {
			bill = Apkutils.out_trade_no;
		}

		jine = Apkutils.Mjine;

		String random = Apkutils.getRandom();

		SimpleDateFormat dfk = new SimpleDateFormat("yyyy-MM-dd");

		Date dateK = new Date();
		// Expiry date: now plus fpdate days, for example fpdate 3 adds 3 × 86,400,000 =
		// 259,200,000 ms. The L suffixes keep the product in long arithmetic so large day counts
		// cannot overflow int. The formatted date is stored in Apkutils.SXDate, which both print
		// methods read later.
		if (Apkutils.fpdate > 0) {
			// 到期时间;
			long jz1 = dateK.getTime();
			jz1 = jz1 + (Apkutils.fpdate * 24L * 60L * 60L * 1000L);
			Date d = new Date(jz1);
			Apkutils.SXDate = dfk.format(d);

			// The payload carries SXDate only when an expiry is configured; otherwise that field
			// is left out.
			rsg = "" + Apkutils.Company_id
					+ "" + Apkutils.Shop_id + ""
					+ jine + "" + bill + "" +Apkutils.SXDate+ ""
					+ zffs;
		} else {
			rsg = ""+ Apkutils.Company_id
					+ "" + Apkutils.Shop_id + ""
					+ jine + "" + bill + ""  + zffs;
		}

		rsgprint = rsg;

		if (!Apkutils.fpMR.equals("")) {
			rsg = rsg + "" + Apkutils.fpMR;
		}

		// Encoded with the random key from above, so each screen opening yields a different link
		// even for the same order.
		rsg = Apkutils.CryptNUM(rsg, random);

		String xurl = "";

		// fp_MODE 0 selects the built-in endpoint; any other value prefixes the encoded payload
		// with Apkutils.fpUrlZH.
		if (Apkutils.fp_MODE == 0) {
			xurl = "http://www.invoice.example/invoice/fp/gotoFP.php?rsg=" + rsg;

		} else {

			xurl = Apkutils.fpUrlZH + "" + rsg;

		}

		iv_qr_code = (ImageView) findViewById(R.id.imageFP);


		Tjine=(TextView) findViewById(R.id.jine);
		Tddh=(TextView) findViewById(R.id.ddh);
		Tjine.setText(""+ jine);
		Tddh.setText(""+ bill);
		

		// The same bitmap is shown here and later saved and printed by the button listeners.
		bitmap = BitmapUtil.generateBitmap(xurl, 9, 250, 250);
		iv_qr_code.setImageBitmap(bitmap);

		returnButton = (Button) findViewById(R.id.Return);
		// 注册监听器
		returnButton.setOnClickListener(new returnButtonListener());

		saveButton = (Button) findViewById(R.id.button2);
		printButton = (Button) findViewById(R.id.button1);

		LinearBZ=(LinearLayout) findViewById(R.id.LinearBZ);

		et_BZ = (EditText) findViewById(R.id.et_BZ);


		// INVISIBLE, unlike GONE, keeps the remark row's space in the layout.
		if (Apkutils.SFXSBZ) {

			LinearBZ.setVisibility(View.VISIBLE);


		} else {


			LinearBZ.setVisibility(View.INVISIBLE);


		}
		
		
		

		saveButton.setOnClickListener(new saveButtonListener());

		printButton.setOnClickListener(new printButtonListener());
		

	}
	

	
	

	/**
	 * Write failures are only logged, so the caller gets no sign that sending failed.
	 */
	private void sendMessage(Bitmap b, OutputStream mOutputStream) {
		try {

			mOutputStream.write(new byte[] {});
			mOutputStream.write(getReadBitMapBytes(b));
			mOutputStream.write(new byte[] {});
		} catch (IOException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Packs dark pixels into bytes of 8 vertical dots, one byte per column per 8-row band;
	 * bytesize is width × ceil(height / 8), e.g. 322 × 100 gives 322 × 13 = 4186 bytes.
	 */
	private byte[] getReadBitMapBytes(Bitmap bitmap) {
		int bytesize = bitmap.getWidth() * ((bitmap.getHeight() - 1) / 8 + 1);

		System.out.println("width=" + bitmap.getWidth() + ", height="
				+ bitmap.getHeight());
		byte temp = 0;
		int j = 0;
		byte[] dst = new byte[bytesize];

		// 像素数组 每个整数代表一个像素
		int[] pix = new int[bitmap.getWidth() * bitmap.getHeight()];

		bitmap.getPixels(pix, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		for (int i = 0; i < bitmap.getHeight(); i++) {
			for (int k = 0; k < bitmap.getWidth(); k++) {
				// 得到该像素的ARGB的值 0-255 0为纯黑 255纯白
				int grey = pix[i * bitmap.getWidth() + k];

				int red = grey >> 16 & 0xFF;
				int green = grey >> 8 & 0xFF;
				int blue = grey & 0xFF;

				// 纯白色的转换为0（不打印） 1为打印
				if (!(red == 255 && green == 255 && blue == 255)) {
					// Byte index is band × width + column, and bit 7 is the top row of the band: i
					// = 10, k = 5, width 322 gives band 1, j = 327, bit 0x80 >> 2 = 0x20.
					j = i / 8 * bitmap.getWidth() + k;
					temp = (byte) (0x80 >> (i - i / 8 * 8));
					dst[j] = (byte) (dst[j] | temp);
				}

			}
		}

		byte line[] = new byte[bitmap.getWidth()];
		int nextline = 0;
		int page = 0;
		ByteArrayOutputStream Output = new ByteArrayOutputStream();

		// Splits the packed bytes into rows of 322 and wraps each row in a 329-byte record: 5
		// header bytes, 322 data bytes at 5..326, then CR LF at 327 and 328. Only the first 40
		// rows (320 pixel rows) are emitted, and a final row shorter than 322 bytes is never
		// written.
		for (int i = 0; i < bytesize; i++) {
			line[nextline] = dst[i];
			nextline++;
			if (nextline == 322) {
				if (page < 40) {
					byte imgHead[] = new byte[329];
					imgHead[0] = 0x1B;
					imgHead[1] = 0x2A;
					imgHead[2] = 0x01;

					imgHead[3] = 0x42;
					imgHead[4] = 0x01;

					System.arraycopy(line, 0, imgHead, 5, bitmap.getWidth());
					imgHead[327] = 0x0D;
					imgHead[328] = 0x0A;
					Output.write(imgHead, 0, imgHead.length);
					try {
						Output.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					page++;
				}
				nextline = 0;
			}
		}

		return Output.toByteArray();
	}

	/**
	 * The weights sum to 1, so white (255, 255, 255) stays 255; pure red gives 76.
	 */
	private int RGB2Gray(int r, int g, int b) {
		return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b); // 灰度转化公式
	}

	/**
	 * Returns 1 (print) when grey is below 128, else 0. Coordinates past the edge return 0, which
	 * pads the last 24-dot band in draw2PxPoint.
	 */
	private byte px2Byte(int x, int y, Bitmap bit) {
		if (x < bit.getWidth() && y < bit.getHeight()) {
			byte b;
			int pixel = bit.getPixel(x, y);
			int red = (pixel & 0x00ff0000) >> 16; // 取高两位
			int green = (pixel & 0x0000ff00) >> 8; // 取中两位
			int blue = pixel & 0x000000ff; // 取低两位
			int gray = RGB2Gray(red, green, blue);
			if (gray < 128) {
				b = 1;
			} else {
				b = 0;
			}
			return b;
		}
		return 0;
	}

	private byte[] draw2PxPoint(Bitmap bit) {
		// Room for one bit per pixel plus 1000 bytes for the command and newline bytes added per
		// band.
		byte[] data = new byte[bit.getWidth() * bit.getHeight() / 8 + 1000];
		int k = 0;
		// 设置行间距为0的指令
		data[k++] = 0x1B;
		data[k++] = 0x33;
		data[k++] = 0;
		data[k++] = 0x1B;
		data[k++] = 0x61;
		data[k++] = 0x01;

		// The float division counts a partial last band: height 50 gives 50 / 24 ≈ 2.08, so 3
		// bands are run.
		for (int j = 0; j < bit.getHeight() / 24f; j++) {
			// 打印图片的指令
			data[k++] = 0x1B;
			data[k++] = 0x2A;
			data[k++] = 33;
			// Width is split low byte then high byte: width 384 gives nL 128 and nH 1.
			data[k++] = (byte) (bit.getWidth() % 256); // nL
			data[k++] = (byte) (bit.getWidth() / 256); // nH
			// 对于每一行，逐列打印
			for (int i = 0; i < bit.getWidth(); i++) {
				// 每列24个纵向点，分3次写入
				for (int m = 0; m < 3; m++) {
					// 每次8个纵向点
					for (int n = 0; n < 8; n++) {
						byte b = px2Byte(i, j * 24 + m * 8 + n, bit);
						data[k] += data[k] + b;
					}
					k++;
				}
			}
			data[k++] = 10;// 换行
		}
		// Ends with ESC 2, which in ESC/POS restores the default line spacing changed by the
		// opening ESC 3 0.
		data[k++] = 0x1B;
		data[k++] = 0x32;
		// Trims the oversized buffer to the k bytes actually written.
		byte[] datas = new byte[k];
		System.arraycopy(data, 0, datas, 0, k);
		return datas;
	}



	/**
	 * Builds the receipt on the device-engine printer: initPrinter clears earlier content, then
	 * shop name, amount, the image, the optional expiry lines, tips and a footer are queued before
	 * startPrint. The result arrives through the listener, so the returned string carries no print
	 * status.
	 */
	public String printFPwifi(Context context, String DDH, String JINE,
			String WXTS, Bitmap bitmap) {
		
		printer.initPrinter();

		printer.appendPrnStr("", FONT_SIZE_NORMAL, AlignEnum.CENTER, new LineOptionEntity.Builder().setBold(true).setZoomY(true).build());
		printer.appendPrnStr(Apkutils.Shop_name, FONT_SIZE_BIG, AlignEnum.CENTER, false);
		printer.appendPrnStr(""+JINE, FONT_SIZE_BIG, AlignEnum.CENTER, false);

		printer.appendImage(bitmap, AlignEnum.CENTER);

		if (Apkutils.fpdate > 0) {

			printer.appendPrnStr(""+Apkutils.fpdate+"天,请尽快开票！\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false);
			printer.appendPrnStr(""+Apkutils.SXDate+"\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false);

		}

		if (!WXTS.equals("")) {
			
			// Placeholders in the tip text: ## becomes a line break, @@ the SXDate from onCreate,
			// and ~~ the day count, so "valid ~~ days" with fpdate 7 prints "valid 7 days".
			String tips = WXTS.replace("##", "\n").replace("@@", Apkutils.SXDate)
					.replace("~~", Apkutils.fpdate + "");
			printer.appendPrnStr(""+tips+"\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false);

		}

		printer.appendPrnStr("本服务由示例公司提供\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false);
		printer.appendPrnStr("\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false);
		
		
		
		printer.startPrint(true, new OnPrintListener() {
            @Override
            public void onPrintResult(final int i) {
            	  // The result is posted to the UI thread, where the toast can be shown whichever
            	  // thread delivers the print result.
            	  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          Toast.makeText(fpCode2Activity.this, ""+i, Toast.LENGTH_SHORT).show();
                      }
                  });
            }
        });
		
		
		
		

		return "";
	}

	
	
	
	/**
	 * Alternative receipt path through an IWoyouService, run as a task on ThreadPoolManager so the
	 * service calls leave the calling thread. The layout matches printFPwifi but also prints the
	 * order number and scales the image by 1.2 before printing.
	 */
	private void printFP(final Context context, final String DDH, final String JINE,
			final String WXTS, final Bitmap bitmap, final ICallback callback,
			final IWoyouService woyouService) {

		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {

				// A RemoteException skips the remaining print steps, but the pause below still
				// runs.
				try {

					woyouService.setAlignment(1, callback);
					woyouService.printTextWithFont("", "", 45, callback);
					woyouService.printTextWithFont(Apkutils.Shop_name + "\n",
							"", 35, callback);

					woyouService.sendRAWData(
							BytesUtil.initLine1(600, 1), callback);

					woyouService.printTextWithFont(DDH + "\n", "", 24, callback);

					woyouService.setAlignment(1, callback);

					Bitmap scaled = Apkutils.scaleImage(bitmap, 1.2);

					woyouService.printBitmap(scaled, null);
					woyouService.setAlignment(1, callback);
					woyouService.printTextWithFont("\n", "", 5, callback);

					woyouService.printTextWithFont(JINE + "\n", "", 30,
							callback);

					woyouService.printTextWithFont("", "", 10, callback);

					woyouService.setAlignment(0, callback);

					if (Apkutils.fpdate > 0) {

						woyouService.printTextWithFont(Apkutils.fpdate
								+ "天,请尽快开票！\n", "", 25, callback);

						woyouService.printTextWithFont(Apkutils.SXDate + "\n",
								"", 25, callback);

					}

					if (!WXTS.equals("")) {

						String tips = WXTS.replace("##", "\n").replace("@@",
								Apkutils.SXDate);
						tips = tips.replace("~~", "" + Apkutils.fpdate);

						woyouService
								.printTextWithFont(tips + "\n", "", 25, callback);

					}

					woyouService.setAlignment(1, callback);

					woyouService.printTextWithFont("本服务由示例公司提供\n", "", 24,
							callback);

					woyouService.printTextWithFont("", "", 10, callback);

					woyouService.lineWrap(1, null);

					woyouService.lineWrap(3, callback);

				} catch (RemoteException e) {
					e.printStackTrace();
				}

				try {
					// Keeps this worker busy for printjg seconds after each job, including when
					// the job stopped early.
					Thread.sleep(Apkutils.printjg * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
	}

	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen and returns false, so the key event is not reported as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			fpCode2Activity.this.finish();

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class returnButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			fpCode2Activity.this.finish();
		}
	}

	class saveButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			AsyncSavePhoto asyncSavePhoto = new AsyncSavePhoto();

			asyncSavePhoto.setBitmap(bitmap);

			// The file is named after the order number, so saving the same order again writes to
			// the same path.
			asyncSavePhoto.setFilename(FileUtils.getSDPATH() + bill + ".PNG");
			asyncSavePhoto.execute();

		}
	}

	class printButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Remarks combine the configured fpMR and the typed text with a semicolon: fpMR "A"
			// and typed "B" give "A;B"; either part alone is used without the separator.
			String BZ = "";
			if (!Apkutils.fpMR.equals("")) {
				BZ = Apkutils.fpMR;
			}

			String typedBZ = et_BZ.getText().toString();

			if (!typedBZ.equals("")) {
				if (!BZ.equals("")) {

					BZ = BZ + ";" + typedBZ;
				} else {

					BZ = typedBZ;
				}

			}

			// Starts from rsgprint, not rsg, because rsg already holds fpMR and has been encoded.
			String data = rsgprint;

			if (!BZ.equals("")) {
				data = data + "" + BZ;
			}
			
			data = Apkutils.CryptNUM(data, "1");

			// The upload runs asynchronously, and printing below starts without waiting for it to
			// finish.
			Asyncfp asyncSaveEvent = new Asyncfp();
			asyncSaveEvent.setUrlstr("http://www.invoice.example/invoice/fp/FPprint.php");
			asyncSaveEvent.setParams(data);
			asyncSaveEvent.setActivity(fpCode2Activity.this);
			asyncSaveEvent.execute();
			
			printFPwifi(getApplicationContext(), "" + bill + "",
					"" + jine, Apkutils.fpts,
					 bitmap);		
		}
	}

	/**
	 * Loads every link in the same WebView; returning true keeps the system from handling the URL
	 * elsewhere.
	 */
	private class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Downloads and decodes an image off the UI thread; any URL or IO error leaves the result
	 * null, and onPostExecute sets that result on mImageView.
	 */
	class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {

			String url = params[0];
			Bitmap bitmap = null;
			try {
				URL url1 = new URL(url);
				InputStream in = url1.openConnection().getInputStream();
				BufferedInputStream bi = new BufferedInputStream(in);
				bitmap = BitmapFactory.decodeStream(bi);
				in.close();
				bi.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			mProgressBar.setVisibility(ProgressBar.GONE);
			mImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Copies the photo onto an ARGB_8888 canvas, stamps the order number on it and writes the
	 * encoded bytes to mfilename.
	 */
	private class AsyncDealPhoto extends AsyncTask<Void, Void, Integer> {
		private Bitmap prePhoto;
		private String mfilename;
		private String PATHname;

		public void setBitmap(Bitmap Photo) {
			this.prePhoto = Photo;
		}

		public void setFilename(String filename) {
			mfilename = filename;

		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer resultValue = 0;
			try {
				Bitmap bitmap;
				int w = prePhoto.getWidth();
				int h = prePhoto.getHeight();

				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// 将原始图像绘制到画布
				canvas.drawBitmap(prePhoto, 0, 0, null);

				// Recycles the source bitmap once it has been copied, so the caller must not use
				// the bitmap passed to setBitmap afterwards.
				if (prePhoto != null && !prePhoto.isRecycled()) {
					prePhoto.recycle();
					prePhoto = null;
					System.gc(); // 提醒JVM释放内存
				}
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				paint.setTextSize(40);
				paint.setTypeface(Typeface.DEFAULT);
				paint.setColor(Color.YELLOW);

				// 在指定坐标开始绘制
				String str1 = "" + bill;

				float strLength1 = paint.measureText(str1);
				// Right-aligns the order number 10 px from the right edge with its baseline 26 px
				// above the bottom: w 250 and a text width of 100 give x = 140.
				canvas.drawText(str1, w - strLength1 - 10, h - 26, paint);
				// 保存图像
				resultValue = 0;

				byte[] bytes = ImageCommon.Bitmap2Bytes(bitmap);

				// IO errors during the write are caught here and only logged, so the result stays
				// 0; -1 comes only from exceptions outside this block.
				try {
					File file = new File(mfilename);
					FileOutputStream outputStream = new FileOutputStream(file); // 指定输出文件路径
					outputStream.write(bytes);
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// recycle the bitmaps
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
						System.gc(); // 提醒JVM释放内存
					}
				}
			} catch (Exception e) {
				resultValue = -1;
			}
			return resultValue;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				ToastUtil.showToast(getApplicationContext(),
						"图片保存成功！" + PATHname);
			} else if (result == -1) {
				ToastUtil.showToast(getApplicationContext(),
						"");
			}
		}
	}

	/**
	 * Writes the bitmap's encoded bytes to mfilename off the UI thread and reports the outcome
	 * with a toast.
	 */
	private class AsyncSavePhoto extends AsyncTask<Void, Void, Integer> {
		private Bitmap prePhoto;
		private String mfilename;
		private String PATHname;

		public void setBitmap(Bitmap Photo) {
			this.prePhoto = Photo;
		}

		public void setFilename(String filename) {
			mfilename = filename;

		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer resultValue = 0;
			try {
				byte[] bytes = ImageCommon.Bitmap2Bytes(prePhoto);
				File file = new File(mfilename);// 提示：全路径，一定要记得包含文件名 如
												// : /sdcard/测试.txt
				FileOutputStream outputStream = new FileOutputStream(file); // 指定输出文件路径
				// The finally block closes the stream even when the write fails; the IOException
				// then reaches the outer catch and sets -1.
				try {
					outputStream.write(bytes);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				resultValue = 0;
			} catch (IOException e) {
				e.printStackTrace();
				resultValue = -1;
			}
			return resultValue;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				ToastUtil.showToast(getApplicationContext(),
						"图片保存成功！" + mfilename);
			} else if (result == -1) {
				ToastUtil.showToast(getApplicationContext(),
						"");
			}
		}
	}

}
