/*
 * Builds an invoice QR code for the current sale, shows it with the amount and order number, and
 * lets the user save it as an image or print it. onCreate derives the order number, assembles and
 * encrypts the QR payload, and renders a 250x250 bitmap into a field that both the save and print
 * listeners read. A print tap first uploads the plain payload plus remarks. It then picks one of
 * three routes by Apkutils.PRINT_MODE: raw ESC/POS bytes over a TCP socket, the lattice printer
 * from the POS SDK, or the IWoyouService binder. Much of the input and output goes through static
 * Apkutils state, such as SXDate, which onCreate writes and the print routes read back.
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
import android.util.Log;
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

import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Printer;
import cn.weipass.pos.sdk.Weipos;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.EvsaRia.R;
import com.EvsaRia.oneutil.ToolsUtil;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.Asyncfp;
import com.EvsaRia.utils.BytesUtil;
import com.EvsaRia.utils.FileUtils;
import com.EvsaRia.utils.ImageCommon;
import com.EvsaRia.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 发票二维码展示页
 */
public class fpCodeActivity extends Activity {

    /**
     * Printer control sequences written around text lines. print_BEGIN is the ESC/POS initialise
     * command ESC @, and print_ENTER is CR LF, passed as the last argument of every printline
     * call.
     */
    static byte[] print_1BC = {};
    static byte[] print_3BCM = {};
    static byte[] print_M = {};
    static byte[] print_2B = {};
    static byte[] print_2BM = {};
    static byte[] print_2BD = {};
    static byte[] print_3B = {};
    static byte[] print_BEGIN = {27, 64};
    static byte[] print_CUT = {};
    static byte[] print_ENTER = {13, 10};

    private ImageView iv_qr_code;

    private Button returnButton;
    private Button saveButton;
    private Button printButton;

    private ImageView mImageView = null;
    private TextView Tjine = null;
    private TextView Tddh = null;
    /**
     * bill is the order number that is shown, saved and printed. rsg becomes the encrypted QR
     * payload. rsgprint keeps the plain payload from before the extra info is appended, so the
     * print path can add remarks and encrypt it again.
     */
    private String bill = "", rsg = "", rsgprint = "";

    private ProgressBar mProgressBar = null;
    private Bitmap bitmap;
    /**
     * socket and os_start are opened by AsyncPrintbill on its worker thread and read by
     * printFPwifi, so printFPwifi works only after os_start has been set.
     */
    private Socket socket = null;
    private OutputStream os_start;
    private Intent intent;
    private boolean is2s = false;
    /**
     * Stays null when the SDK fails to open it, since that exception is swallowed in initOnepos.
     */
    private Printer printer = null;
    private String jine = "0";
    private String zffs = "0";
    private String kpx = "";
    private EditText et_BZ;
    private LinearLayout LinearBZ;
    /**
     * Static, so one opened lattice printer is shared by every instance of this activity and
     * outlives a finished one; printButtonListener tests it for null before use.
     */
    static LatticePrinter latticePrinter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fpcodeview);

        intent = getIntent();
        // Payment-method code from the starting intent; it becomes the last field of the QR
        // payload.
        zffs = intent.getStringExtra("");

        SimpleDateFormat formatter = new SimpleDateFormat("");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        // Raw order number: the formatted current time, the UUID from its sixth character on, and
        // a random part, then passed through Apkutils.deCryptNUM.
        String bH = time + Apkutils.UUID.substring(5) + Apkutils.getRandom();
        String tmp = Apkutils.deCryptNUM(bH);
        // A trade number already set in Apkutils takes priority; otherwise the company and shop
        // ids are prefixed to the generated number.
        if (Apkutils.out_trade_no.equals("")) {
            bill = Apkutils.Company_id + Apkutils.Shop_id + "" + tmp;
        } else
            // 交易号
            bill = Apkutils.out_trade_no;

        jine = Apkutils.Mjine;
        // Fresh random key used only for the QR payload; the print path encrypts again with a
        // fixed key instead.
        String key = Apkutils.getRandom();

        // 得到开票有效日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        if (Apkutils.fpdate > 0) {
            // The long literals force 64-bit arithmetic. With ints, fpdate = 25 would give
            // 2,160,000,000 ms and overflow Integer.MAX_VALUE. For fpdate = 7 the offset is
            // 604,800,000 ms, one week ahead.
            long days = Apkutils.fpdate * 24L * 60L * 60L * 1000L;
            long time1 = (date.getTime() + days);
            Date date1 = new Date(time1);
            // The expiry date goes into static Apkutils.SXDate and is written only in this branch.
            // Both print routes later print it and substitute it for the @@ placeholder.
            Apkutils.SXDate = sdf.format(date1);
            // 拼接生成二维码的数据
            rsg = "" + Apkutils.Company_id + "" + Apkutils.Shop_id + "" + jine
                    + "" + bill + "" + Apkutils.SXDate + "" + zffs;
        } else {
            // 拼接生成二维码的数据
            rsg = "" + Apkutils.Company_id + "" + Apkutils.Shop_id + "" + jine
                    + "" + bill + "" + zffs;
        }
        // 打印使用的数据
        rsgprint = rsg;

        // 附加的信息
        if (!Apkutils.fpMR.equals(""))
            rsg = rsg + "" + Apkutils.fpMR;

        // Only the QR payload is encrypted with the random key. rsgprint was copied before the
        // extra info was appended and stays plain text.
        rsg = Apkutils.CryptNUM(rsg, key);
        String qr;
        // fp_MODE 0 uses the built-in invoice page; any other mode prefixes the configurable
        // Apkutils.fpUrlZH to the encrypted payload.
        if (Apkutils.fp_MODE == 0) {
            qr = "http://www.invoice.example/invoice/fp/gotoFP.php?rsg=" + rsg;
        } else
            qr = Apkutils.fpUrlZH + "" + rsg;

        // 生成二维码
        iv_qr_code = (ImageView) this.findViewById(R.id.imageFP);
        // 显示交易信息
        Tjine = (TextView) this.findViewById(R.id.jine);
        Tddh = (TextView) this.findViewById(R.id.ddh);

        Tjine.setText("" + jine);
        Tddh.setText("" + bill);

        // The same bitmap is shown here, written to file by the save button and handed to every
        // print route.
        bitmap = BitmapUtil.generateBitmap(qr, 9, 250, 250);
        iv_qr_code.setImageBitmap(bitmap);

        returnButton = (Button) this.findViewById(R.id.Return);
        returnButton.setOnClickListener(new returnButtonListener());

        saveButton = (Button) this.findViewById(R.id.button2);
        printButton = (Button) this.findViewById(R.id.button1);

        LinearBZ = (LinearLayout) this.findViewById(R.id.LinearBZ);
        et_BZ = (EditText) this.findViewById(R.id.et_BZ);

        // INVISIBLE rather than GONE keeps the remark row's space in the layout. The remark text
        // itself is read again on each print tap.
        if (Apkutils.SFXSBZ) {
            LinearBZ.setVisibility(View.VISIBLE);
        } else
            LinearBZ.setVisibility(View.INVISIBLE);

        saveButton.setOnClickListener(new saveButtonListener());
        printButton.setOnClickListener(new printButtonListener());

    }

    /**
     * 初始化ONEPOS的打印机
     */
    private void initOnepos() {
        // The result arrives through the listener. onInitOk fills is2s and the two printer fields;
        // onError only toasts the message on the UI thread.
        WeiposImpl.as().init(this, new Weipos.OnInitListener() {

            @Override
            public void onInitOk() {
                String deviceInfo = WeiposImpl.as().getDeviceInfo();
                System.out.println("deviceInfo ------------------ " + deviceInfo);

                // A null device info skips type detection and leaves is2s unchanged. A malformed
                // JSON string is logged, and the printers are still opened below.
                if (deviceInfo != null) {
                    try {
                        JSONObject obj = new JSONObject(deviceInfo);

                        if (obj.has("deviceType")) {
                            String deviceType = obj.getString("deviceType");

                            // Device type "2" sets is2s to false, and a missing deviceType key
                            // also sets it to false.
                            if (deviceType.equals("2")) {
                                is2s = false;
                            } else if (deviceType.equalsIgnoreCase("")) {
                                is2s = true;
                            }
                        } else {
                            is2s = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Open failures are ignored and leave the field null, so every caller has to check
                // it.
                try {
                    printer = WeiposImpl.as().openPrinter();
                } catch (Exception e) {
                    // do nothing
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                try {
                    fpCodeActivity.latticePrinter = WeiposImpl.as().openLatticePrinter();
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onError(final String msg) {
                // The SDK may report errors off the UI thread, so the toast is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(fpCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void latticePrinter() {

        // If no printer is open yet, an SDK init is requested first, before the listener is
        // attached and the print is sent.
        if (fpCodeActivity.latticePrinter == null) {
            initOnepos();
        }

        fpCodeActivity.latticePrinter.setOnEventListener(new IPrint.OnEventListener() {

            @Override
            public void onEvent(final int what, final String info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String errorinfo = ToolsUtil.getPrintErrorInfo(what, info);
                        // ToolsUtil.getPrintErrorInfo turns an SDK event code and text into a
                        // message. Null or empty results produce no toast, so events that need no
                        // message stay silent.
                        if (errorinfo != null && errorinfo.length() >= 1) {
                            Toast.makeText(fpCodeActivity.this, errorinfo, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Printing itself is delegated to ToolsUtil.printLattice, with this activity as the
        // context.
        ToolsUtil.printLattice(fpCodeActivity.this, fpCodeActivity.latticePrinter);
    }

    // 发送图片的打印数据
    private void sendMessage(Bitmap bitmap, OutputStream ops) {

        // Writes a prefix sequence, the dot-matrix data from getReadBitMapBytes and a suffix
        // sequence to the given stream. An IOException is logged and the remaining writes are
        // skipped.
        try {
            ops.write(new byte[]{});
            byte[] data = getReadBitMapBytes(bitmap);
            ops.write(data);
            ops.write(new byte[]{});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 把图片转换成二值点阵打印指令
    private byte[] getReadBitMapBytes(Bitmap bitmap) {
        // First pass: packs the image into column bytes, each holding eight rows. Second pass:
        // wraps those bytes into ESC * print lines.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte bt1 = 1;

        System.out.println("width=" + width + ", height=" + height);
        int p = width;
        // Band count rounded up. For a height of 250, q = 249 / 8 + 1 = 32, so bits holds width *
        // 32 bytes.
        int q = (height - 1) / 8 + 1;
        int k = p * q;
        byte[] bits = new byte[k]; // 要保存像素的数据

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixelColor = pixels[width * i + j];
                int red = ((pixelColor & 0x00FF0000) >> 16);
                int green = ((pixelColor & 0x0000FF00) >> 8);
                int blue = pixelColor & 0x000000FF;
                // Any pixel that is not pure white counts as black; unlike px2Byte, there is no
                // gray threshold here.
                if (red != 255 || green != 255 || blue != 255) {
                    // Row i goes to band a = i / 8 at bit 7 - (i mod 8), so the top row of a band
                    // is the high bit. Example: row 10, column 3 sets bit 5 of bits[width + 3].
                    int a = i / 8;
                    int t = a * width + j;
                    byte temp = bt1;
                    int s = 7 - (i - a * 8);
                    temp = (byte) (temp << s);
                    bits[t] = (byte) (bits[t] | temp);
                }
            }
        }

        byte[] bits1 = new byte[width];
        int h = 0;
        ByteArrayOutputStream ops = new ByteArrayOutputStream();
        // 每累计322个字节输出一行
        int lineBytes = 322;
        int lastPos = 0;
        // Copies bits in runs of 322 bytes and wraps each run as ESC * mode 1 with nL = 66, nH =
        // 1, that is 256 + 66 = 322 dots, equal to lineBytes, followed by CR LF.
        for (int i = 0; i < bits.length; i++) {
            bits1[lastPos] = bits[i];
            ++lastPos;
            if (lastPos == lineBytes) {
                // At most 40 lines are emitted; later runs are read but dropped. A trailing run
                // shorter than 322 bytes is never written.
                if (h < 40) {
                    byte[] data = new byte[lineBytes + 7];
                    data[0] = 0x1B;// ESC
                    data[1] = 0x2A;// *
                    data[2] = 0x01;// m =1 m代表选择的是哪个模式
                    data[3] = 0x42;// nL = 66, nH = 1，点的数值为256*nH + nL
                    data[4] = 0x01;
                    System.arraycopy(bits1, 0, data, 5, width);
                    data[lineBytes + 5] = 0x0d;// 打印一行结束换行
                    data[lineBytes + 6] = 0x0a;
                    ops.write(data, 0, data.length);
                    try {
                        ops.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    h++;
                }
                lastPos = 0;
            }
        }

        return ops.toByteArray();
    }

    // 将像素转换成灰度值
    private int RGB2Gray(int r, int g, int b) {
        // Standard luma weights: white (255,255,255) gives 255 and pure red gives 76.
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b); // 灰度转化公式
    }

    private byte px2Byte(int x, int y, Bitmap b) {
        // Coordinates outside the bitmap read as 0 (white), which pads the last 24-row band when
        // the height is not a multiple of 24. Gray below 128 is black (1): pure red at 76 prints
        // black, mid gray at 128 prints white.
        if (x < b.getWidth() && y < b.getHeight()) {
            byte ret;
            int pixel = b.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            if (gray < 128) {
                ret = 1;
            } else {
                ret = 0;
            }
            return ret;
        } else {
            return 0;
        }
    }

    // 把图片变成点阵
    private byte[] draw2PxPoint(Bitmap bitmap) {
        // 用来存储转换后的bitmap数据，多留1000字节给指令和高度不能被24整除的部分
        byte[] imgbuf = new byte[bitmap.getWidth() * bitmap.getHeight() / 8 + 1000];
        // For the 250x250 QR code the buffer is 7812 + 1000 = 8812 bytes. The filled data is 6 +
        // 11 * 756 + 2 = 8324 bytes, so it fits.
        int n = 0;
        // 设置行距为0
        imgbuf[n++] = 0x1B;
        imgbuf[n++] = 0x33;
        imgbuf[n++] = 0x00;
        // 居中打印
        imgbuf[n++] = 0x1B;
        imgbuf[n++] = 0x61;
        imgbuf[n++] = 1;

        // k is the bit count per byte. The float compare rounds the band count up: 250 / 24f =
        // 10.42 gives bands j = 0 to 10, eleven in all. Each band is 5 header bytes, width * 3
        // data bytes and one LF.
        int k = 8;
        // 逐行打印
        for (int j = 0; j < bitmap.getHeight() / 24f; j++) {
            // 打印图片的指令
            imgbuf[n++] = 0x1B;
            // ESC * with m = 33 selects the ESC/POS 24-dot double-density image mode, followed by
            // the width as low and high byte; a width of 250 gives nL = 250, nH = 0.
            imgbuf[n++] = 0x2A;
            imgbuf[n++] = 0x21;
            // nL, nH//宽度低位，宽度高位
            imgbuf[n++] = (byte) (bitmap.getWidth() % 256);
            imgbuf[n++] = (byte) (bitmap.getWidth() / 256);
            // 对于每一行，逐列打印
            for (int i = 0; i < bitmap.getWidth(); i++) {
                // 每列24个像素点，分为3个字节存储
                for (int m = 0; m < 3; m++) {
                    // 每个字节表示8个像素点，0表示白色，1表示黑色
                    for (int g = 0; g < k; g++) {
                        // bitmap坐标是从左上角开始的
                        byte b = px2Byte(i, j * 24 + m * 8 + g, bitmap);
                        // 左移一位后加上当前像素
                        imgbuf[n] += imgbuf[n] + b;
                    }
                    // imgbuf[n] += imgbuf[n] + b doubles the byte and adds the pixel, which is a
                    // left shift by one, so after eight pixels the topmost lands in bit 7. Each
                    // byte starts at 0 because the array is fresh and each n is filled once.
                    n++;
                }
            }
            // 换行
            imgbuf[n++] = 10;
        }
        imgbuf[n++] = 0x1B;// 恢复为默认行距
        imgbuf[n++] = 0x32;

        // 把imgbuf中存储的有效数据取出。去掉其中没用到的部分
        byte[] result = new byte[n];
        // Returns only the n bytes actually written, dropping the unused tail of the oversized
        // buffer.
        System.arraycopy(imgbuf, 0, result, 0, n);
        return result;
    }

    /**
     * 生成云WIFi打印发票
     *
     * @param WXTS ##,换行 @@,日期 SXDate ~~,开票天数
     * @return 出错时的信息，成功时为空
     */
    public String printFPwifi(Context context, String DDH, String JINE, String WXTS, Bitmap bitmap) {
        // Writes the receipt as text lines and raw command bytes to os_start, which must already
        // hold an open socket stream. Any exception ends the receipt at that point and its message
        // is returned; an empty result means success.
        String msg = "";
        try {

            // 店铺名称
            Apkutils.printline(os_start, 0, "", print_3BCM, print_ENTER);
            Apkutils.printline(os_start, 0, Apkutils.Shop_name, print_2B, print_ENTER);

            String line = "-";
            line = LandJBDActivity.lengthstr(line, "-", 30, 1);
            Apkutils.printline(os_start, 0, line, null, print_ENTER);
            // ESC @ resets the printer modes set for the header lines before the order number is
            // printed.
            os_start.write(print_BEGIN);

            // 订单号
            Apkutils.printline(os_start, 0, "" + DDH, null, print_ENTER);

            // 打印二维码
            byte[] printData = draw2PxPoint(bitmap);
            // The QR code goes out as raw ESC * band data from draw2PxPoint, centred and with zero
            // line spacing so the bands print without gaps.
            os_start.write(printData);

            // 拼接消费金额
            line = "" + JINE;
            Apkutils.printline(os_start, 0, "" + line, print_2BM, print_ENTER);

            os_start.write(print_BEGIN);

            // 设置行距
            Apkutils.printline(os_start, 0, "", null, print_ENTER);

            // 发票开票文字描述
            if (Apkutils.fpdate > 0) {
                // With fpdate = 7 this prints the 7-day notice followed by the expiry date held in
                // SXDate.
                line = "" + Apkutils.fpdate + "天,请尽快开票！";
                Apkutils.printline(os_start, 0, line, null, print_ENTER);
                Apkutils.printline(os_start, 0, "" + Apkutils.SXDate, null, print_ENTER);

            }
            if (!WXTS.equals("")) {
                // Placeholders: ## becomes a newline, @@ the expiry date and ~~ the day count. For
                // fpdate = 7, "共~~天" prints as "共7天".
                WXTS = WXTS.replace("##", "\n").replace("@@", Apkutils.SXDate).replace("~~", "" + Apkutils.fpdate);
                Apkutils.printline(os_start, 0, WXTS, null, print_ENTER);
            }

            // 结束指令
            os_start.write(print_M);
            Apkutils.printline(os_start, 0, "", null, print_ENTER);
            Apkutils.printline(os_start, 0, "本服务由示例服务商提供" + Apkutils.SXDate, null, print_ENTER);

            // Two padding lines feed the paper before the cut command.
            for (int i = 0; i < 2; i++) {
                // 打印时几页空白
                Apkutils.printline(os_start, 0, " ", print_3B, print_ENTER);
            }

            // 自动切纸
            os_start.write(print_CUT);
            try {
                // Runs on the AsyncPrintbill worker thread, so the socket stays open for printjg
                // seconds before the caller closes it.
                Thread.sleep(Apkutils.printjg * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            // Concatenating "" turns a null message into the text "null", so a failure never
            // returns the empty string that callers treat as success.
            msg = e.getMessage() + "";
            return msg;
        }

        return msg;
    }

    // 一体机的打印
    private void printFP(final Context context, final String DDH,
                         final String JINE, final String WXTS, final Bitmap bitmap,
                         final ICallback callback, final IWoyouService woyouService) {

        // The whole sequence runs as a ThreadPoolManager task, so the click returns at once. Each
        // call passes the shared callback, except printBitmap and the first lineWrap, which pass
        // null.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {

                try {
                    woyouService.setAlignment(1, callback);
                    woyouService.printTextWithFont("", "", 45, callback);

                    // 打印店铺名称
                    woyouService.printTextWithFont(Apkutils.Shop_name + "\n", "", 35, callback);

                    // 打印分隔符------------
                    woyouService.sendRAWData(BytesUtil.initLine1(600, 1), callback);
                    // 打印订单号
                    woyouService.printTextWithFont(DDH + "\n", "", 24, callback);

                    // 打印图片
                    woyouService.setAlignment(1, callback);
                    // 图片打印前先进行比例缩放
                    Bitmap bitmap2 = Apkutils.scaleImage(bitmap, 1.2);

                    // The bitmap was scaled by 1.2 through Apkutils.scaleImage on the line above
                    // before being sent.
                    woyouService.printBitmap(bitmap2, null);

                    woyouService.setAlignment(1, callback);

                    woyouService.printTextWithFont("\n", "", 5, callback);

                    // 打印消费金额
                    woyouService.printTextWithFont(JINE + "\n", "", 30, callback);
                    woyouService.printTextWithFont("", "", 10, callback);

                    woyouService.setAlignment(0, callback);
                    // 打印服务提示语
                    if (Apkutils.fpdate > 0) {
                        // Mirrors the socket route's notice, placeholder expansion and footer,
                        // using font sizes in place of style bytes.
                        String SRTD = "" + Apkutils.fpdate
                                + "天,请尽快开票！";
                        woyouService.printTextWithFont(SRTD + "\n", "", 25, callback);
                        woyouService.printTextWithFont(Apkutils.SXDate + "\n", "", 25, callback);
                    }
                    if (!WXTS.equals("")) {
                        String tips = WXTS.replace("##", "\n").replace("@@", Apkutils.SXDate).replace("~~", "" + Apkutils.fpdate);
                        woyouService.printTextWithFont(tips + "\n", "", 25, callback);

                    }
                    woyouService.setAlignment(1, callback);
                    // 服务提供
                    woyouService
                            .printTextWithFont("本服务由示例服务商提供" + "\n", "", 24, callback);
                    woyouService.printTextWithFont("", "", 10, callback);
                    woyouService.lineWrap(1, null);

                    woyouService.lineWrap(3, callback);
                } catch (RemoteException e) {
                    // A RemoteException stops the rest of the receipt. It is logged, and the
                    // worker still sleeps printjg seconds afterwards.
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(Apkutils.printjg * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 按键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false, so the key is not passed on to
        // super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    class returnButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fpCodeActivity.this.finish();
        }

    }

    class saveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Writes the QR bitmap under FileUtils.getSDPATH(), named after the order number with
            // a .PNG suffix. Saving the same order again targets the same file, which
            // FileOutputStream overwrites.
            AsyncSavePhoto asyncSavePhoto = new AsyncSavePhoto();
            asyncSavePhoto.setBitmap(bitmap);
            String filename = FileUtils.getSDPATH() + bill + ".PNG";

            asyncSavePhoto.setFilename(filename);
            asyncSavePhoto.execute();
        }
    }

    class printButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The tail is Apkutils.fpMR and the typed remark joined by ";". With fpMR "A" and
            // remark "B" the tail is "A;B"; with only one present, it is that one alone.
            String FPMR = "";
            if (!Apkutils.fpMR.equals("")) {
                FPMR = Apkutils.fpMR;
            }
            String BZ = et_BZ.getText().toString();
            if (!BZ.equals("")) {
                if (!FPMR.equals(""))
                    FPMR = FPMR + ";" + BZ;
                else
                    FPMR = BZ;
            }

            String data = "";

            if (!FPMR.equals("")) {
                data = "" + rsgprint + "" + FPMR;
            } else
                data = rsgprint;

            // The print payload is the plain rsgprint plus that tail, encrypted with the fixed key
            // "1" in place of the random QR key.
            data = "" + Apkutils.CryptNUM(data, "1");

            // 保存数据到服务器
            Asyncfp asyncSaveEvent = new Asyncfp();
            // The upload starts before the print switch is checked, so it runs even when printing
            // is off. Asyncfp also receives the order number, amount, bitmap and mainActivity.act.
            asyncSaveEvent
                    .setUrlstr("http://www.invoice.example/invoice/fp/FPprint.php");
            asyncSaveEvent.setParams(data);
            asyncSaveEvent.setOrderid(bill);
            asyncSaveEvent.setJine(jine);
            asyncSaveEvent.setBitmap(bitmap);
            asyncSaveEvent.setActivity(mainActivity.act);
            asyncSaveEvent.execute();

            if (!Apkutils.printSwitch_state) {
                ToastUtil.showToast(fpCodeActivity.this, "请先开启打印功能，" +
                        "并确认已经连接打印设备！");
                return;
            }

            // PRINT_MODE 1 prints over the WiFi socket, 3 through the lattice printer, and any
            // other value through the IWoyouService held by mainActivity.
            if (Apkutils.PRINT_MODE == 1) {
                // 换成WIFI板打印
                AsyncPrintbill mAsyncPrintOne = new AsyncPrintbill();
                mAsyncPrintOne.setBill(bill);
                mAsyncPrintOne.setJine(jine);
                mAsyncPrintOne.setWxts(Apkutils.fpts);

                mAsyncPrintOne.setBitmap(bitmap);

                mAsyncPrintOne.execute();
            } else if (Apkutils.PRINT_MODE == 3) {
                if (fpCodeActivity.latticePrinter == null) {
                    initOnepos();
                }

                // Checked again after the init request: while no printer is open, a toast is shown
                // and nothing prints.
                if (fpCodeActivity.latticePrinter == null) {
                    Toast.makeText(fpCodeActivity.this, "", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                fpCodeActivity.latticePrinter
                        .setOnEventListener(new IPrint.OnEventListener() {

                            @Override
                            public void onEvent(final int what, final String info) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        String errorinfo = ToolsUtil
                                                .getPrintErrorInfo(what, info);
                                        if (errorinfo != null
                                                && errorinfo.length() >= 1) {
                                            Toast.makeText(
                                                    fpCodeActivity.this,
                                                    errorinfo,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });

                // ToolsUtil.printOnePOS builds the receipt from the same order number, amount,
                // tips and bitmap as the other routes.
                ToolsUtil.printOnePOS(fpCodeActivity.this, bill, jine,
                        Apkutils.fpts, bitmap, latticePrinter);

            } else {
                printFP(getApplicationContext(), bill, jine,
                        Apkutils.fpts, bitmap, mainActivity.callback,
                        mainActivity.woyouService);

            }
        }
    }

    // 使用WIFI打印机打印
    private class AsyncPrintbill extends AsyncTask<Void, Void, Integer> {
        /**
         * Inputs are set through the setters before execute. msg carries the failure text from the
         * worker thread to onPostExecute.
         */
        private String billid = "";
        private String jine = "";
        private String WXTS = "";
        private int print_mode = 1;// 打印的模式
        private int msg_int = 0;
        private String msg = "";
        private Bitmap Mbitmap;

        // 定单号
        public void setBill(String id) {
            this.billid = id;
        }

        // 打印的金额
        public void setJine(String param) {
            jine = param;
        }

        // 打印的提示语
        public void setWxts(String param) {
            WXTS = param;
        }

        // 打印点阵
        public void setBitmap(Bitmap value) {
            Mbitmap = value;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Connects to Apkutils.Default_PRINT on Default_PORT. The 8000 ms value is a read
            // timeout and does not bound the connect in the constructor.
            try {
                try {
                    // 连接POS机
                    socket = new Socket(Apkutils.Default_PRINT,
                            Apkutils.Default_PORT);
                    socket.setSoTimeout(8000);

                } catch (IOException e) {
                    e.printStackTrace();
                    msg = "";
                    Log.e("Socket exception: ", e.getMessage());
                    return -1;
                }

                // 检查连接是否已经打开
                if (socket.isConnected()) {

                    // 检查输出端口是否已经关闭
                    if (!socket.isOutputShutdown()) {
                        // 获得打印数据指令，并使用POS打印命令传输给POS机
                        os_start = socket.getOutputStream();

                        // printFPwifi writes through the os_start field assigned on the line
                        // above, not through a parameter.
                        msg = printFPwifi(getApplicationContext(), billid, jine,
                                WXTS, Mbitmap);
                    }

                    // printFPwifi catches its own exceptions, so the socket is closed here even
                    // when it returned an error message.
                    socket.close();
                }

            } catch (Exception e) {

                // Anything thrown after connecting, such as from close, also yields -1 with its
                // message.
                msg = e.getMessage() + "";
                return -1;
            }

            // Returns 0 when printFPwifi returned the empty string and -1 otherwise; onPostExecute
            // toasts msg only for -1.
            return msg.equals("") ? 0 : -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {

            } else {
                ToastUtil.showToast(fpCodeActivity.this, msg);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Downloads one image from the URL in params[0] and shows it, toggling the progress bar around
     * the request.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // A malformed URL or an I/O error is logged and yields null, which onPostExecute still
            // sets on the image view.
            String imageUrl = params[0];
            URL url;
            Bitmap bitmap = null;
            InputStream inputStream;
            try {
                url = new URL(imageUrl);
                URLConnection conn = url.openConnection();
                inputStream = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                bitmap = BitmapFactory.decodeStream(bis);
                inputStream.close();
                bis.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            mProgressBar.setVisibility(View.GONE);
            mImageView.setImageBitmap(result);
        }
    }

    /**
     * Writes the bitmap to mfilename on a worker thread and reports the outcome as a toast;
     * setBitmap and setFilename must be called before execute.
     */
    private class AsyncSavePhoto extends AsyncTask<Void, Void, Integer> {
        private Bitmap prePhoto;
        private String mfilename;
        private String PATHname;

        public void setBitmap(Bitmap bmp) {
            this.prePhoto = bmp;
        }

        public void setFilename(String filename) {
            this.mfilename = filename;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Encodes through ImageCommon.Bitmap2Bytes. The finally block closes the stream
                // even when the write fails, and any IOException makes the result -1.
                byte[] photoBytes = ImageCommon.Bitmap2Bytes(prePhoto);

                File imageFile = new File(mfilename);
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    fos.write(photoBytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // 返回数据
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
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

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Stamps the order number onto a copy of the bitmap and writes it to mfilename.
     */
    private class AsyncDealPhoto extends AsyncTask<Void, Void, Integer> {
        private Bitmap prePhoto;
        private String mfilename;
        private String PATHname;

        public void setBitmap(Bitmap bmp) {
            this.prePhoto = bmp;
        }

        public void setFilename(String filename) {
            this.mfilename = filename;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                Bitmap photo;

                // Copies the source into a new ARGB_8888 bitmap of the same size, then recycles
                // the source, so the caller must not draw or save the bitmap it passed in
                // afterwards.
                int photoW = prePhoto.getWidth();
                int photoH = prePhoto.getHeight();

                photo = Bitmap.createBitmap(photoW, photoH,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(photo);

                canvas.drawBitmap(prePhoto, 0, 0, null);

                // 释放原图
                if (prePhoto != null && !prePhoto.isRecycled()) {
                    prePhoto.recycle();
                    prePhoto = null;
                    System.gc();
                }

                // 抗锯齿
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                        | Paint.DEV_KERN_TEXT_FLAG);
                // Draws the order number in 40 px yellow text, right-aligned 10 px from the right
                // edge, with its baseline 26 px above the bottom. For a 250 px wide image and 120
                // px of text, x = 250 - 10 - 120 = 120.
                paint.setTextSize(40);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setColor(Color.YELLOW);
                String billinfo = "" + bill;// 交易号

                canvas.drawText(
                        billinfo,
                        photoW - 10 - paint.measureText(billinfo),
                        photoH - 26,
                        paint);

                byte[] photoBytes = ImageCommon.Bitmap2Bytes(photo);

                File imageFile = new File(mfilename);
                FileOutputStream fos;

                // A write error is logged in this inner catch and the task still returns 0; the
                // finally block recycles the copy either way. Only exceptions outside this block,
                // such as a null source, give -1.
                try {
                    fos = new FileOutputStream(imageFile);
                    fos.write(photoBytes);
                    fos.flush();
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (photo != null && !photo.isRecycled()) {
                        photo.recycle();
                        photo = null;
                        System.gc();
                    }
                }

                // 返回数据
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {

                ToastUtil.showToast(getApplicationContext(),
                        "图片保存成功！" +
                                PATHname);
            } else if (result == -1) {

                ToastUtil.showToast(getApplicationContext(),
                        "");
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转,不跳到浏览器那边
            return true;
        }
    }
}
