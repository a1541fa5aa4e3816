/*
 * Turns well-formed HTML-like markup into one ESC/POS byte stream for a thermal printer.
 * convertHtml walks XmlPullParser events and pushes each element found after body onto a stack.
 * Each closing tag pops its element and passes it through renderTag to renderElement.
 * renderElement splits the inline style into StyleInfo and hands the element to renderText,
 * renderBarcode, renderQrCode or renderImage, then appends the pieces with
 * ByteArrayUtils.twoToOne. The singleton keeps lineWidth between conversions: a body width sets
 * it, and later hr lines, percentage widths and aligned text are measured against it.
 */
package com.dorvinix.printerlib.html;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.BitmapUtils;
import com.dorvinix.printerlib.util.ByteArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * html converter
 */

public class HtmlConverter {
    /**
     * Paper width in dots. lineWidth starts equal to it and is only replaced when a body element
     * carries a numeric width style.
     */
    private int paperWidth = 384;
    private int lineWidth = paperWidth;
    private static HtmlConverter instance = null;
    private HtmlConverter(){}

    /**
     * Lazily creates the one shared converter. Every caller sees the same lineWidth, so a width
     * set by one document's body carries into the next conversion.
     */
    public static HtmlConverter getInstance(){
        if (instance == null) {
            synchronized (HtmlConverter.class){
                if (instance == null) {
                    instance = new HtmlConverter();
                }
            }
        }
        return instance;
    }
    /**
     * Collected data for one tag: its name, raw style attribute, and the most recent text seen
     * inside it. barcode and qrcode are read only for label; src is read only for img.
     */
    class HtmlElement {
        String tagName;
        String style;
        String text;
        String qrCode;
        String barcode;
        String src;
    }

    /**
     * Raw style values copied as written, units included, e.g. "48px" or "50%". renderElement
     * extracts the numbers later.
     */
    class StyleInfo {
        String textAlign;
        String fontWeight;
        String fontSize;
        String marginLeft;
        String width;
        String borderStyle;
        String color;
    }

    /**
     * Picks the line ending for each tag. p, hr, h1–h6 and tr end with CRLF. br prints only CRLF.
     * Other tags, such as td or label, add no newline, so consecutive cells share one printed
     * line.
     */
    private byte[] renderTag(HtmlElement element) throws IOException {
        if(element == null){ return null; }

        byte[] resultBuffer = null;
        String tagName = element.tagName.toLowerCase();
        switch (tagName) {
            case "p":
                resultBuffer = ByteArrayUtils.twoToOne(renderElement(element), ByteArrayUtils.stringToByte("\r\n"));
                break;
            case "br":
                // br ignores its style and text entirely.
                resultBuffer = ByteArrayUtils.twoToOne(null, ByteArrayUtils.stringToByte("\r\n"));
                break;
            case "hr":
                resultBuffer = ByteArrayUtils.twoToOne(renderElement(element), ByteArrayUtils.stringToByte("\r\n"));
                break;
            case "h1":
                // If the tag had no style attribute, this yields
                // "null;font-weight:bold;font-size:48px". The leading "null" segment has no colon,
                // so renderElement skips it. The added 48px is what selects double-size
                // characters.
                element.style += ";font-weight:bold;font-size:48px";
                resultBuffer = ByteArrayUtils.twoToOne(ByteArrayUtils.twoToOne(null, renderElement(element)), ByteArrayUtils.stringToByte("\r\n"));
                Log.d("h1", "h1: " + Arrays.toString(resultBuffer));
                break;
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                // Lower headings only get bold text, at normal size.
                element.style += ";font-weight:bold";
                resultBuffer = ByteArrayUtils.twoToOne(ByteArrayUtils.twoToOne(null, renderElement(element)), ByteArrayUtils.stringToByte("\r\n"));
                break;
            case "tr":
                // A tr adds the newline after its cells have printed, because cells close and
                // render before their row.
                resultBuffer = ByteArrayUtils.twoToOne(ByteArrayUtils.twoToOne(null, renderElement(element)), ByteArrayUtils.stringToByte("\r\n"));
                break;
            case "img":
                resultBuffer = ByteArrayUtils.twoToOne(null, renderElement(element));
                break;
            default:
                resultBuffer = ByteArrayUtils.twoToOne(null, renderElement(element));
                break;
        }

        return resultBuffer;
    }

    /**
     * Emits an alignment command from text-align, then downloads and decodes the image at src. It
     * rejects anything wider or taller than 360 pixels. Larger images are shrunk to fit 128 x 128
     * with their aspect ratio kept; for example, 300 x 200 scales by min(0.427, 0.64) to about 128
     * x 85. Images already within 128 pixels are used as they are.
     */
    private byte[] renderImage(HtmlElement element, StyleInfo style) throws IOException {
        byte[] bytes = null;

        if (!TextUtils.isEmpty(style.textAlign)) {
            switch (style.textAlign) {
                case "center":
                    bytes = EscPosCommands.setAlignment(1);
                    break;
                case "right":
                    bytes = EscPosCommands.setAlignment(2);
                    break;
                case "left":
                    bytes = EscPosCommands.setAlignment(0);
                    break;
            }
        }

        // The download blocks the calling thread until the stream is available.
        URLConnection connection = new URL(element.src).openConnection();
        InputStream inputStream = connection.getInputStream();
        Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);

        if (mBitmap != null) {
            int mBitmapWidth = mBitmap.getWidth();
            int mBitmapHeight = mBitmap.getHeight();
            if (mBitmapWidth > 360 || mBitmapHeight > 360) {
                throw new IOException("The maximum size of image is 360 x 360");
            }

            if (mBitmapWidth > 128 || mBitmapHeight > 128) {
                Matrix matrix = new Matrix();
                float scaleWidth = 128f / mBitmapWidth;
                float scaleHeight = 128f / mBitmapHeight;
                float scale = Math.min(scaleWidth, scaleHeight);
                matrix.setScale(scale, scale);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmapWidth, mBitmapHeight, matrix, true);
            }

            // The bitmap is turned into printer bytes by RemotePrinter.ConvertImage for the
            // thermal printer type.
            byte[] cutData = RemotePrinter.ConvertImage(VAR.PrinterType.PT_THERMAL, mBitmap);
            bytes = ByteArrayUtils.twoToOne(bytes, cutData);
        } else {
            // Undecodable image data is reported as an IOException, not skipped.
            throw new IOException("image parsing errors");
        }

        // Left alignment is restored so the next element is not printed centered or right-aligned.
        return ByteArrayUtils.twoToOne(bytes, EscPosCommands.setAlignment(0));
    }

    /**
     * Estimates the text width in dots, then pads with spaces of 12 dots each to place it within
     * width. CJK ideographs U+4E00–U+9FA5 count 24 dots, other characters 12, and large text
     * doubles both. If the text is wider than width, the space count is zero or negative, so no
     * padding is added.
     */
    private byte[] renderText(String text, String alignment, boolean isLarge, int width) {
        int chineseWord = 0;
        int otherWord = 0;
        byte[] bytes = null;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= 0x4e00 && ch <= 0x9fa5) {
                chineseWord++;
            } else {
                otherWord++;
            }
        }

        int textActualLength;
        if (isLarge) {
            // Worked example: large text "AB" gives 2 * 12 * 2 = 48 dots, while one large
            // ideograph alone gives 48.
            textActualLength = 2 * 2 * 12 * chineseWord + otherWord * 2 * 12;
        } else {
            textActualLength = 2 * 12 * chineseWord + otherWord * 12;
        }

        // Only exact "center" and "right" are recognised; any other value takes the left-aligned
        // branch.
        if (alignment.equals("center")) {
            // Padding goes on both sides. For width 384 and "Total" (60 dots), (384 - 60) / 2 / 12
            // gives 13 spaces before and 13 after.
            int spaceCount = (width - textActualLength) / 2 / 12;
            StringBuilder textBuilder = new StringBuilder();
            for (int i = 0; i < spaceCount; i++) {
                textBuilder.append(" ");
            }

            byte[] printData = ByteArrayUtils.twoToOne(null, ByteArrayUtils.stringToByte(textBuilder.toString()));
            if (isLarge) {
                // renderElement has already sent setCharSize(17) for large text. The padding is
                // therefore preceded by a size reset so each space really takes 12 dots, not 24.
                printData = ByteArrayUtils.twoToOne(ByteArrayUtils.twoToOne(null, EscPosCommands.setCharSize(0)), ByteArrayUtils.stringToByte(textBuilder.toString()));
            }

            byte[] textData = ByteArrayUtils.twoToOne(printData, ByteArrayUtils.stringToByte(text));
            if (isLarge) {
                // The size goes back to double only for the text itself.
                textData = ByteArrayUtils.twoToOne(printData, EscPosCommands.setCharSize(17));
                textData = ByteArrayUtils.twoToOne(textData, ByteArrayUtils.stringToByte(text));
            }

            printData = textData;
            if (isLarge) {
                // Back to normal size before the trailing padding, matching the 12-dot space
                // measure.
                printData = ByteArrayUtils.twoToOne(printData, EscPosCommands.setCharSize(0));
            }
            printData = ByteArrayUtils.twoToOne(printData, ByteArrayUtils.stringToByte(textBuilder.toString()));

            bytes = printData;
        } else if (alignment.equals("right")) {
            // All padding goes before the text. For width 384 and 60 dots of text, 27 spaces lead.
            int spaceCount = (width - textActualLength) / 12;
            StringBuilder textBuilder = new StringBuilder();
            for (int i = 0; i < spaceCount; i++) {
                textBuilder.append(" ");
            }

            byte[] printData = ByteArrayUtils.twoToOne(null, ByteArrayUtils.stringToByte(textBuilder.toString()));
            if (isLarge) {
                printData = ByteArrayUtils.twoToOne(ByteArrayUtils.twoToOne(null, EscPosCommands.setCharSize(0)), ByteArrayUtils.stringToByte(textBuilder.toString()));
            }

            byte[] textData = ByteArrayUtils.twoToOne(printData, ByteArrayUtils.stringToByte(text));
            if (isLarge) {
                textData = ByteArrayUtils.twoToOne(printData, EscPosCommands.setCharSize(17));
                textData = ByteArrayUtils.twoToOne(textData, ByteArrayUtils.stringToByte(text));
            }

            bytes = textData;
        } else {
            // The text is printed first, followed by enough spaces to fill the rest of the width.
            byte[] textData = ByteArrayUtils.twoToOne(null, ByteArrayUtils.stringToByte(text));
            int spaceCount = (width - textActualLength) / 12;
            StringBuilder textBuilder = new StringBuilder();
            for (int i = 0; i < spaceCount; i++) {
                textBuilder.append(" ");
            }
            byte[] printData = textData;
            if (isLarge) {
                printData = ByteArrayUtils.twoToOne(printData, EscPosCommands.setCharSize(0));
            }
            printData = ByteArrayUtils.twoToOne(printData, ByteArrayUtils.stringToByte(textBuilder.toString()));

            bytes = printData;
        }

        return bytes;
    }

    /**
     * Encodes the element's text, not its qrcode attribute, as a 128 x 128 QR bitmap; the
     * attribute only selects this path. It wraps the result in the requested alignment and then
     * left alignment. Empty text returns null.
     */
    private byte[] renderQrCode(HtmlElement element, StyleInfo style) {
        byte[] data = null;
        if (!TextUtils.isEmpty(element.text)) {
            // 处理文本对齐
            if (!TextUtils.isEmpty(style.textAlign)) {
                switch (style.textAlign) {
                    case "center":
                        data = ByteArrayUtils.twoToOne(null, EscPosCommands.setAlignment(1)); // 设置居中对齐
                        break;
                    case "right":
                        data = ByteArrayUtils.twoToOne(null, EscPosCommands.setAlignment(2)); // 设置右对齐
                        break;
                    case "left":
                        data = ByteArrayUtils.twoToOne(null, EscPosCommands.setAlignment(0)); // 设置左对齐
                        break;
                }
            }

            // 生成和打印 QR 码
            Bitmap qrBitmap = BitmapUtils.createQrCode(element.text, 128, 128);
            byte[] printData = RemotePrinter.ConvertImage(VAR.PrinterType.PT_THERMAL, qrBitmap);
            byte[] qrCodeData = ByteArrayUtils.twoToOne(data, printData);

            // 合并数据
            data = ByteArrayUtils.twoToOne(qrCodeData, EscPosCommands.setAlignment(0)); // 恢复左对齐
        }

        return data;
    }

    /**
     * Builds the bytes for one element in two modes. With a style attribute, it parses
     * declarations, emits margin, bold and size commands, and lays out content by width or
     * text-align. It then resets position, mode and size. Without a style, it prints hr dashes,
     * label codes, an img, or the raw text.
     */
    private byte[] renderElement(HtmlElement element) throws IOException {
        byte[] bytes = null;
        StyleInfo styleInfo = new StyleInfo();
        if (!TextUtils.isEmpty(element.style)) {
            boolean hasText = false;
            // Declarations are split on ";" and then ":". Keys must match exactly, so a space
            // after ";" makes a key unknown. Only the part between the first and second colon is
            // kept as the value.
            String[] styles = element.style.split(";");
            for (String style : styles) {
                if (TextUtils.isEmpty(style)) continue;
                String[] kv = style.split(":");
                if (kv.length > 1) {
                    switch (kv[0]) {
                        case "margin-left":
                            styleInfo.marginLeft = kv[1];
                            break;
                        case "text-align":
                            styleInfo.textAlign = kv[1];
                            break;
                        case "font-weight":
                            styleInfo.fontWeight = kv[1];
                            break;
                        case "font-size":
                            styleInfo.fontSize = kv[1];
                            break;
                        case "display":
                            // Any display declaration, whatever its value, suppresses the
                            // element's own output.
                            return null;
                        case "width":
                            styleInfo.width = kv[1];
                            break;
                        case "print-char":
                            if (element.tagName.equalsIgnoreCase("hr")) {
                                // An hr with print-char repeats the value's first character once
                                // per 12 dots of lineWidth; for example, 384 gives 32 characters.
                                int lineNum = lineWidth / 12;
                                StringBuilder stringBuilder = new StringBuilder(lineNum);
                                char ch = kv[1].charAt(0);
                                for (int i = 0; i < lineNum; i++) {
                                    stringBuilder.append(ch);
                                }
                                return ByteArrayUtils.stringToByte(stringBuilder.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Styled elements without text print nothing, except body and img. A label's barcode
            // or QR data comes from its text, so an empty label is dropped here too.
            if (TextUtils.isEmpty(element.text) && !element.tagName.equalsIgnoreCase("body") && !element.tagName.equalsIgnoreCase("img")) {
                return null;
            }

            if (!TextUtils.isEmpty(styleInfo.marginLeft)) {
                // "[0-9]+" takes the first run of digits, so a leading space or unit before the
                // number is skipped.
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(styleInfo.marginLeft);
                if (matcher.find()) {
                    int space = Integer.parseInt(matcher.group(0));
                    // The number is used directly as dots for the ESC \ relative move; "24px"
                    // moves 24 dots right.
                    bytes = ByteArrayUtils.twoToOne(bytes, EscPosCommands.setRelativePosition(space));
                }
            }

            if (!TextUtils.isEmpty(styleInfo.fontWeight)) {
                // Only the exact value "bold" turns on emphasised mode (bit 8). Numeric weights
                // such as 700 are ignored.
                if (styleInfo.fontWeight.equals("bold")) {
                    bytes = ByteArrayUtils.twoToOne(bytes, EscPosCommands.setPrintMode(8)); // 加粗
                }
            }

            boolean bigWord = false;
            if (!TextUtils.isEmpty(styleInfo.fontSize)) {
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(styleInfo.fontSize);
                if (matcher.find()) {
                    int fontSize = Integer.parseInt(matcher.group(0));
                    // Only a size whose number is exactly 48 switches to value 17 (0x11), which
                    // doubles width and height. bigWord tells renderText to measure characters at
                    // double width.
                    if (fontSize == 48) {
                        bytes = ByteArrayUtils.twoToOne(bytes, EscPosCommands.setCharSize(17));
                        bigWord = true;
                    }
                }
            }

            // 已按宽度或对齐方式输出内容时，不再按普通文本输出
            boolean breakProc = false;
            // For body, the number becomes the new lineWidth and the printer's print-area width.
            // Because body renders on its start tag, this happens before any child is laid out.
            // For other tags, barcodes, QR codes and images take priority; otherwise the text is
            // placed within the given width.
            if (!TextUtils.isEmpty(styleInfo.width)) {
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(styleInfo.width);
                if (matcher.find()) {
                    int width = Integer.parseInt(matcher.group(0));
                    if (!element.tagName.equalsIgnoreCase("body")) {
                        if (!TextUtils.isEmpty(element.barcode)) {
                            breakProc = true;
                            bytes = ByteArrayUtils.twoToOne(bytes, this.renderBarcode(element, styleInfo));
                        } else if (!TextUtils.isEmpty(element.qrCode)) {
                            breakProc = true;
                            bytes = ByteArrayUtils.twoToOne(bytes, this.renderQrCode(element, styleInfo));
                        } else if (!TextUtils.isEmpty(element.src)) {
                            breakProc = true;
                            bytes = ByteArrayUtils.twoToOne(bytes, this.renderImage(element, styleInfo));
                        } else {
                            if (styleInfo.width.contains("%")) {
                                // A percentage is taken of the current lineWidth; for example,
                                // "50%" with lineWidth 384 gives 192 dots.
                                width = (int) ((width / 100.0) * lineWidth);
                            }
                            if (!TextUtils.isEmpty(styleInfo.textAlign)) {
                                bytes = ByteArrayUtils.twoToOne(bytes, renderText(element.text, styleInfo.textAlign, bigWord, width));
                                hasText = true;
                            } else {
                                bytes = ByteArrayUtils.twoToOne(bytes, renderText(element.text, "left", bigWord, width));
                                hasText = true;
                            }
                        }
                    }
                    else {
                        // This assignment persists in the shared instance, so later documents
                        // without a body width keep this value.
                        lineWidth = width;
                        bytes = ByteArrayUtils.twoToOne(bytes, EscPosCommands.setPrintWidth(width));
                    }
                }
            }
            else if (!TextUtils.isEmpty(styleInfo.textAlign)) {
                if (!TextUtils.isEmpty(element.barcode)) {
                    breakProc = true;
                    bytes = ByteArrayUtils.twoToOne(bytes, this.renderBarcode(element, styleInfo));
                } else if (!TextUtils.isEmpty(element.qrCode)) {
                    breakProc = true;
                    bytes = ByteArrayUtils.twoToOne(bytes, this.renderQrCode(element, styleInfo));
                } else if (!TextUtils.isEmpty(element.src)) {
                    breakProc = true;
                    bytes = ByteArrayUtils.twoToOne(bytes, this.renderImage(element, styleInfo));
                } else {
                    // With text-align but no width, the text is placed across the full lineWidth.
                    bytes = ByteArrayUtils.twoToOne(bytes, renderText(element.text, styleInfo.textAlign, bigWord, lineWidth));
                    hasText = true;
                }
            }

            // Fallback for styled elements that neither width nor text-align handled; they print
            // their raw text, a code or an image.
            if (!TextUtils.isEmpty(element.text) || !TextUtils.isEmpty(element.src)) {
                // hasText or breakProc means the width or text-align step already produced this
                // element's content, so it is not printed a second time.
                if (!hasText && !breakProc) {
                    if (!TextUtils.isEmpty(element.barcode)) {
                        bytes = ByteArrayUtils.twoToOne(bytes, this.renderBarcode(element, styleInfo));
                    } else if (!TextUtils.isEmpty(element.qrCode)) {
                        bytes = ByteArrayUtils.twoToOne(bytes, this.renderQrCode(element, styleInfo));
                    } else if (!TextUtils.isEmpty(element.src)) {
                        bytes = ByteArrayUtils.twoToOne(bytes, this.renderImage(element, styleInfo));
                    } else {
                        bytes = ByteArrayUtils.twoToOne(bytes, ByteArrayUtils.stringToByte(element.text));
                    }
                }
            }

            // Each styled element ends by cancelling relative offset, print mode and character
            // size. This keeps bold or double-size output from carrying into the next element.
            bytes = ByteArrayUtils.twoToOne(bytes, EscPosCommands.setRelativePosition(0));
            bytes = ByteArrayUtils.twoToOne(bytes, EscPosCommands.setPrintMode(0));
            bytes = ByteArrayUtils.twoToOne(bytes, EscPosCommands.setCharSize(0));

            return bytes;
        }
        else {
            if (element.tagName.equalsIgnoreCase("hr")) {
                // An unstyled hr is a row of '-' characters, lineWidth / 12 long.
                int lineNum = lineWidth / 12;
                StringBuilder stringBuilder = new StringBuilder(lineNum);
                char dash = '-';
                for (int i = 0; i < lineNum; i++) {
                    stringBuilder.append(dash);
                }
                return ByteArrayUtils.stringToByte(stringBuilder.toString());
            }
            else if (element.tagName.equalsIgnoreCase("label")) {
                // An unstyled label prefers a barcode, then a QR code, then plain text. Each one
                // draws its data from the text.
                if (!TextUtils.isEmpty(element.barcode)) {
                    bytes = this.renderBarcode(element, styleInfo);
                } else if (!TextUtils.isEmpty(element.qrCode)) {
                    bytes = this.renderQrCode(element, styleInfo);
                } else if (!TextUtils.isEmpty(element.text)) {
                    if (!TextUtils.isEmpty(element.text)) {
                        bytes = ByteArrayUtils.stringToByte(element.text);
                    }
                }
            }
            else if (element.tagName.equalsIgnoreCase("img")) {
                if (!TextUtils.isEmpty(element.src)) {
                    bytes = this.renderImage(element, styleInfo);
                }
            }
            else if (!TextUtils.isEmpty(element.text)) {
                bytes = ByteArrayUtils.stringToByte(element.text);
            }
            return bytes;
        }
    }

    /**
     * Maps the barcode name to an ESC/POS GS k type 0–6 and prints the element's text as barcode
     * data between an optional alignment and a left-alignment reset. Unrecognised names are
     * printed as Code 39 (type 4). Empty text returns null.
     */
    private byte[] renderBarcode(HtmlElement element, StyleInfo style) {
        byte[] data = null;
        if (!TextUtils.isEmpty(element.text)) {
            if (style != null && !TextUtils.isEmpty(style.textAlign)) {
                // 居左，居中，居右
                switch (style.textAlign) {
                    case "center":
                        data = ByteArrayUtils.twoToOne(null, EscPosCommands.setAlignment(1)); // 设置居中对齐
                        break;
                    case "right":
                        data = ByteArrayUtils.twoToOne(null, EscPosCommands.setAlignment(2)); // 设置右对齐
                        break;
                    case "left":
                        data = ByteArrayUtils.twoToOne(null, EscPosCommands.setAlignment(0)); // 设置左对齐
                        break;
                }
            }
            int barcodeType = -1;
            // Lower-casing lets "EAN13" and "ean13" select the same type. element.barcode must not
            // be null here; renderElement only calls this method when it is non-empty.
            switch (element.barcode.toLowerCase()) {
                case "upc-a":
                    barcodeType = 0;
                    break;
                case "upc-e":
                    barcodeType = 1;
                    break;
                case "ean13":
                    barcodeType = 2;
                    break;
                // Both "ean8" and the older "en8" spelling select EAN-8.
                case "ean8":
                case "en8":
                    barcodeType = 3;
                    break;
                case "code39":
                    barcodeType = 4;
                    break;
                case "itf":
                    barcodeType = 5;
                    break;
                case "codabar":
                    barcodeType = 6;
                    break;
            }
            byte[] barcodeData = null;
            switch (barcodeType) {
                case 0:
                    // 打印 UPC-A 条码
                    barcodeData = EscPosCommands.printBarcode(0, ByteArrayUtils.stringToByte(element.text));
                    break;
                case 1:
                    // 打印 UPC-E 条码
                    barcodeData = EscPosCommands.printBarcode(1, ByteArrayUtils.stringToByte(element.text));
                    break;
                case 2:
                    // 打印 EAN-13 条码
                    barcodeData = EscPosCommands.printBarcode(2, ByteArrayUtils.stringToByte(element.text));
                    break;
                case 3:
                    // 打印 EAN-8 条码
                    barcodeData = EscPosCommands.printBarcode(3, ByteArrayUtils.stringToByte(element.text));
                    break;
                case 5:
                    // 打印 ITF 条码
                    barcodeData = EscPosCommands.printBarcode(5, ByteArrayUtils.stringToByte(element.text));
                    break;
                case 6:
                    // 打印 Codabar 条码
                    barcodeData = EscPosCommands.printBarcode(6, ByteArrayUtils.stringToByte(element.text));
                    break;
                case 4:
                default:
                    // 打印 Code-39 条码（未知类型也按 Code-39 打印）
                    barcodeData = EscPosCommands.printBarcode(4, ByteArrayUtils.stringToByte(element.text));
                    break;
            }
            data = ByteArrayUtils.twoToOne(data, barcodeData);
            data = ByteArrayUtils.twoToOne(data, EscPosCommands.setAlignment(0)); // 恢复左对齐
        }
        return data;
    }

    /**
     * Because XmlPullParser is used, the markup must be well-formed XML, with void tags written as
     * <br/>. Tags before body are ignored, and body is rendered as soon as it opens. Every later
     * element renders when it closes, so children emit their bytes before their parent.
     */
    public byte[] convertHtml(String html) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(html));

        int eventType = parser.getEventType();
        byte[] bytes = null;
        Stack<HtmlElement> elementStack = new Stack<HtmlElement>();
        HtmlElement element = null;
        boolean enterBody = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // Opening a child clears the parent's text. Only the innermost elements print
                    // text, and text before a nested tag is lost.
                    if (!elementStack.isEmpty()) {
                        HtmlElement elePeek = elementStack.peek();
                        elePeek.text = null;
                    }
                    element = new HtmlElement();
                    element.tagName = tag;
                    element.style = parser.getAttributeValue(null, "style");
                    if (tag.equalsIgnoreCase("body")) {
                        // 解析 body 标记
                        byte[] tempData = ByteArrayUtils.twoToOne(bytes, renderTag(element));
                        bytes = tempData;
                        enterBody = true;
                    }
                    else {
                        if (enterBody) {
                            if (tag.equalsIgnoreCase("label")) {
                                // 解析 label 标记
                                element.barcode = parser.getAttributeValue(null, "barcode");
                                element.qrCode = parser.getAttributeValue(null, "qrcode");
                            }
                            else if (tag.equalsIgnoreCase("img")) {
                                // 解析 img 标记
                                element.src = parser.getAttributeValue(null, "src");
                            }
                            // Elements are only tracked after body has opened, so head content and
                            // anything before body never prints.
                            elementStack.push(element);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (enterBody) {
                        if (!elementStack.isEmpty()) {
                            HtmlElement ele = elementStack.pop();
                            byte[] tempData = ByteArrayUtils.twoToOne(bytes, renderTag(ele));
                            bytes = tempData;
                            // Clearing element means text that follows a closing tag, before the
                            // next opening tag, is not attached to any element.
                            element = null;
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    if(element != null){
                        // Whitespace between tags also arrives as text, and the latest text event
                        // replaces any earlier one.
                        element.text = parser.getText();
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }

        // Any element still on the stack when the document ends is reported as a parse error
        // instead of being printed.
        if (!elementStack.isEmpty()) {
            throw new XmlPullParserException("html parsing errors");
        }

        // Returns null when nothing was rendered, for example when there is no body tag.
        return bytes;
    }
}
