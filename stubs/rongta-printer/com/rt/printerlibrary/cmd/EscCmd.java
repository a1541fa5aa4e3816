package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Rongta printer SDK's ESC/POS command builder: each get...Cmd returns the
 * ESC/POS bytes of one command, and append collects them into the job that getAppendCmds returns.
 */
public class EscCmd {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /** Line feed then carriage return; read as a field by one caller and through getLFCRCmd by the rest. */
    public byte[] lFCRCmd = {0x0A, 0x0D};

    private final ByteArrayOutputStream appended = new ByteArrayOutputStream();
    private String chartsetName = "UTF-8";

    public void append(byte[] cmd) {
        if (cmd != null) {
            appended.write(cmd, 0, cmd.length);
        }
    }

    public byte[] getAppendCmds() {
        return appended.toByteArray();
    }

    public String getChartsetName() {
        return chartsetName;
    }

    public void setChartsetName(String chartsetName) {
        this.chartsetName = chartsetName;
    }

    /** ESC @: initialise the printer. */
    public byte[] getHeaderCmd() {
        return new byte[]{ESC, '@'};
    }

    public byte[] getLFCRCmd() {
        return lFCRCmd.clone();
    }

    /** GS V 0: full cut. */
    public byte[] getAllCutCmd() {
        return new byte[]{GS, 'V', 0};
    }

    /** ESC a n: alignment. */
    public byte[] getCommonSettingCmd(CommonSetting setting) {
        return new byte[]{ESC, 'a', (byte) setting.getAlign()};
    }

    /** Alignment, bold (ESC E), size (GS !) and font (ESC M) as set, then the text in the charset. */
    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write('a');
        out.write(setting.getAlign());
        if (setting.getBold() != SettingEnum.NoSetting) {
            out.write(ESC);
            out.write('E');
            out.write(setting.getBold() == SettingEnum.Enable ? 1 : 0);
        }
        if (setting.getDoubleWidth() != SettingEnum.NoSetting || setting.getDoubleHeight() != SettingEnum.NoSetting) {
            int size = (setting.getDoubleWidth() == SettingEnum.Enable ? 0x10 : 0)
                    | (setting.getDoubleHeight() == SettingEnum.Enable ? 0x01 : 0);
            out.write(GS);
            out.write('!');
            out.write(size);
        }
        if (setting.getEscFontType() != null) {
            out.write(ESC);
            out.write('M');
            out.write(setting.getEscFontType().getEscValue());
        }
        if (text != null) {
            byte[] bytes = text.getBytes(chartsetName);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** CODE128 through GS k 73, QR code through the GS ( k functions 165, 167, 169, 180, 181. */
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException {
        if (content == null || content.isEmpty()) {
            throw new SdkException("barcode content is empty");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (type == BarcodeType.CODE128) {
            byte[] data = content.getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < content.length(); i++) {
                if (content.charAt(i) > 127) {
                    throw new SdkException("CODE128 takes ASCII only: " + content);
                }
            }
            if (data.length + 2 > 255) {
                throw new SdkException("CODE128 content too long");
            }
            write(out, GS, 'H', setting.getBarcodeStringPosition().getEscValue());
            write(out, GS, 'h', clamp(setting.getHeightInDot(), 1, 255));
            write(out, GS, 'w', clamp(setting.getBarcodeWidth(), 1, 6));
            write(out, GS, 'k', 73, data.length + 2, '{', 'B');
            out.write(data, 0, data.length);
        } else {
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            int len = data.length + 3;
            write(out, GS, '(', 'k', 4, 0, 49, 65, 50, 0);
            write(out, GS, '(', 'k', 3, 0, 49, 67, clamp(setting.getQrcodeDotSize(), 1, 16));
            write(out, GS, '(', 'k', 3, 0, 49, 69, setting.getQrcodeEccLevel().getEscValue());
            write(out, GS, '(', 'k', len & 0xFF, (len >> 8) & 0xFF, 49, 80, 48);
            out.write(data, 0, data.length);
            write(out, GS, '(', 'k', 3, 0, 49, 81, 48);
        }
        return out.toByteArray();
    }

    /** GS v 0 raster image, scaled down to the limit width; a dot where the pixel is dark. */
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        if (bitmap == null) {
            throw new SdkException("bitmap is null");
        }
        Bitmap bmp = bitmap;
        int limit = setting.getBimtapLimitWidth();
        if (limit > 0 && bmp.getWidth() > limit) {
            int height = Math.max(1, bmp.getHeight() * limit / bmp.getWidth());
            bmp = Bitmap.createScaledBitmap(bmp, limit, height, true);
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, GS, 'v', '0', 0, rowBytes & 0xFF, (rowBytes >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && isDark(bmp.getPixel(x, y))) {
                        b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }
}
