/*
 * Turns a JSON print description into one byte stream of printer commands and text for a thermal
 * printer. encodeJson reads an optional print-width, which sets the shared currentWidth, and a
 * required print-body array. encodeElement dispatches each element by its content-type to the
 * text, paragraph, barcode, qrcode, br, hr, img and table encoders, and it recurses when an
 * element's content is itself JSON. Every fragment is appended in document order with
 * ByteArrayUtils.twoToOne. Formatting set before a piece of content is reset after it, so it does
 * not leak into the next element. currentWidth lives in the single shared instance, so a width set
 * by one encodeJson call stays in force for later calls that give no print-width.
 */
package com.dorvinix.printerlib.html;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.BitmapUtils;
import com.dorvinix.printerlib.util.ByteArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPrintEncoder {

	/**
	 * Starting value of currentWidth, used until a print-width is encoded.
	 */
	private int defaultWidth = 384;
	/**
	 * Line width used for text padding, for percentage widths and for separators. encodeWidth
	 * overwrites it, and it is never restored to defaultWidth.
	 */
	private int currentWidth;
	private static JsonPrintEncoder instance = null;

	private JsonPrintEncoder() {
		currentWidth = defaultWidth;
	}

	/**
	 * The instance is created lazily on the first call. The second null check inside the lock
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static JsonPrintEncoder getInstance() {
		if (instance == null) {
			synchronized (JsonPrintEncoder.class) {
				if (instance == null) {
					instance = new JsonPrintEncoder();
				}
			}

		}
		return instance;
	}

	/**
	 * Returns the trimmed value, or null when the key is absent, json is null or key is empty. Any
	 * other JSON failure is rethrown.
	 */
	private String getOptionalString(JSONObject json, String key)
			throws JSONException {
		if (json == null || TextUtils.isEmpty(key)) {
			return null;
		}

		String ret = null;
		try {
			ret = json.getString(key);
			ret = ret.trim();
		} catch (JSONException jsone) {
			// org.json reports a missing key with the message "No value for <key>". That exact
			// text is the only case treated as absent.
			if (!("No value for " + key).equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Takes the leading digits of the value, so "384px" sets currentWidth to 384 and yields a
	 * width command. A value that does not start with a digit gives an empty match, which
	 * Integer.parseInt rejects with NumberFormatException.
	 */
	private byte[] encodeWidth(String width) {
		if (TextUtils.isEmpty(width))
			return null;
		byte[] command = null;
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(width);

		if (matcher.find()) {
			// Every later text line and separator in this and future calls is laid out against
			// this width.
			currentWidth = Integer.parseInt(matcher.group(0));
			command = EscPosCommands.setPrintWidth(currentWidth);
		}
		return command;
	}

	/**
	 * Builds an optional alignment command, downloads and decodes the image from the URL and
	 * checks its size. It shrinks the image to fit a 128 x 128 box, converts it to printer bytes
	 * and resets alignment to left. Unknown align values add no alignment command.
	 */
	private byte[] encodeImage(String imageUrl, String align) throws IOException {
		byte[] command = null;
		if (!TextUtils.isEmpty((align))) {
			switch (align) {
			case "center":
				command = EscPosCommands.setAlignment(1);
				break;
			case "right":
				command = EscPosCommands.setAlignment(2);
				break;
			case "left":
				command = EscPosCommands.setAlignment(0);
				break;
			}
		}
		Bitmap image = null;
		URL url = new URL(imageUrl);

		URLConnection connection = url.openConnection();

		InputStream is = connection.getInputStream();

		image = BitmapFactory.decodeStream(is);
		// decodeStream yields null when the downloaded bytes are not a decodable image. That case
		// is reported as an IOException.
		if (image == null) {
			throw new IOException("image parsing errors");
		}

		int width = image.getWidth();
		int height = image.getHeight();

		// size of image should be at most 360*360
		if (width > 360 || height > 360) {
			throw new IOException("The maximum size of image is 360 x 360");
		}

		// Scales by the smaller ratio so the aspect ratio is kept. For example, 300 x 150 gives
		// 128/300 ≈ 0.427 and 128/150 ≈ 0.853, so 0.427 is used, and the result is about 128 x 64.
		if (width > 128 || height > 128) {
			Matrix matrix = new Matrix();
			float scareW = (float) 128 / width;
			float scareH = (float) 128 / height;
			float scale = scareW < scareH ? scareW : scareH;
			matrix.setScale(scale, scale);
			image = Bitmap.createBitmap(image, 0, 0, width, height, matrix,
					true);
		}

		// The scaled bitmap is converted by RemotePrinter for the PT_THERMAL printer type.
		byte[] bitcommand = RemotePrinter.ConvertImage(
				VAR.PrinterType.PT_THERMAL, image);

		// twoToOne: concatenates two byte arrays to one
		command = ByteArrayUtils.twoToOne(command, bitcommand);

		// set alignment
		command = ByteArrayUtils.twoToOne(command,
				EscPosCommands.setAlignment(0));

		return command;
	}

	/**
	 * The type is required and matched case-insensitively to codes 0 to 6, with "en8" accepted as
	 * another spelling of ean8. A missing or unknown type throws JSONException.
	 */
	private byte[] encodeBarcode(String barcodeType, String content, String align)
			throws JSONException {
		if (TextUtils.isEmpty(barcodeType)) {
			throw new JSONException(
					"When printing barcode,need to specify its type");
		}
		byte[] command = null;
		if (!TextUtils.isEmpty(align)) {
			switch (align) {
			case "center":
				command = EscPosCommands.setAlignment(1);
				break;
			case "right":
				command = EscPosCommands.setAlignment(2);
				break;
			case "left":
				command = EscPosCommands.setAlignment(0);
				break;
			}
		}
		// -1 stays only when no case matched, which triggers the exception below.
		int type = -1;
		switch (barcodeType.toLowerCase()) {
		case "upc-a":
			type = 0;
			break;
		case "upc-e":
			type = 1;
			break;
		case "ean13":
			type = 2;
			break;
		case "ean8":
		case "en8":
			type = 3;
			break;
		case "code39":
			type = 4;
			break;
		case "itf":
			type = 5;
			break;
		case "codabar":
			type = 6;
			break;
		}
		if (type < 0) {
			throw new JSONException("can't support this barcode-type:"
					+ barcodeType);
		}

		byte[] barcode = EscPosCommands.printBarcode(type,
				ByteArrayUtils.stringToByte(content));
		// twoToOne: concatenates two byte arrays to one byte array
		command = ByteArrayUtils.twoToOne(command, barcode);

		// set alignment to 0
		command = ByteArrayUtils.twoToOne(command,
				EscPosCommands.setAlignment(0));

		return command;
	}

	/**
	 * Only applies formatting when an attribute object exists. The width and text-align attributes
	 * pick how content is laid out. Without either, processed becomes false and the content is
	 * emitted unpadded. After any attributed content, position, print mode and character size are
	 * reset.
	 */
	private byte[] encodeContent(String contentType, String content,
			JSONObject attribute) throws JSONException, IOException {
		byte[] command = null;

		if (attribute != null) {
			String margin_left = getOptionalString(attribute, "margin-left");
			String text_align = getOptionalString(attribute, "text-align");
			String font_weight = getOptionalString(attribute, "font-weight");
			String font_size = getOptionalString(attribute, "font-size");
			String width = getOptionalString(attribute, "width");
			String barcode_type = getOptionalString(attribute, "barcode-type");

			boolean processed = true;
			boolean doubleSize = false;

			// The leading digits of margin-left, such as "20px" giving 20, become a relative
			// position command.
			if (!TextUtils.isEmpty(margin_left)) {
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(margin_left);
				if (matcher.find()) {
					command = ByteArrayUtils.twoToOne(command, EscPosCommands
							.setRelativePosition(Integer.parseInt(matcher
									.group(0))));
				}
			}

			if (!TextUtils.isEmpty(font_weight)) {
				// Only the exact value "bold" changes the print mode. Any other weight is ignored.
				if (font_weight.equals("bold")) {
					command = ByteArrayUtils.twoToOne(command,
							EscPosCommands.setPrintMode(8));
				}
			}

			if (!TextUtils.isEmpty(font_size)) {
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(font_size);
				if (matcher.find()) {
					// Only a font size of exactly 48 switches to the larger character size.
					// doubleSize then makes encodeTextLine count each character at twice its
					// width.
					if (Integer.parseInt(matcher.group(0)) == 48) {
						command = ByteArrayUtils.twoToOne(command,
								EscPosCommands.setCharSize(17));
						doubleSize = true;
					}
				}
			}

			if (!TextUtils.isEmpty(width)) {
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(width);
				if (matcher.find()) {
					// Only text uses contentWidth. Barcodes, QR codes and images ignore the width
					// value.
					int contentWidth = Integer.parseInt(matcher.group(0));

					if (contentType.equals("barcode")) {
						command = ByteArrayUtils.twoToOne(command,
								encodeBarcode(barcode_type, content, text_align));
					} else if (contentType.equals("qrcode")) {
						command = ByteArrayUtils.twoToOne(command,
								encodeQrCode(content, text_align));
					} else if (contentType.equals("img")) {
						command = ByteArrayUtils.twoToOne(command,
								encodeImage(content, text_align));
					} else {
						if (width.contains("%")) {
							// A percentage is taken of currentWidth. For example, "50%" with
							// currentWidth 384 gives 0.5 × 384 = 192.
							contentWidth = (int) (contentWidth / 100.0 * currentWidth);
						}
						if (!TextUtils.isEmpty(text_align)) {
							command = ByteArrayUtils.twoToOne(
									command,
									encodeTextLine(content, text_align,
											doubleSize, contentWidth));
						} else {
							// With a width but no text-align, text is padded as left-aligned.
							command = ByteArrayUtils.twoToOne(
									command,
									encodeTextLine(content, "left", doubleSize,
											contentWidth));
						}
					}
				} else {
					processed = false;
				}
			} else if (!TextUtils.isEmpty(text_align)) {
				if (contentType.equals("barcode")) {
					command = ByteArrayUtils.twoToOne(command,
							encodeBarcode(barcode_type, content, text_align));
				} else if (contentType.equals("qrcode")) {
					command = ByteArrayUtils.twoToOne(command,
							encodeQrCode(content, text_align));
				} else if (contentType.equals("img")) {
					command = ByteArrayUtils.twoToOne(command,
							encodeImage(content, text_align));
				} else {
					command = ByteArrayUtils.twoToOne(command,
							encodeTextLine(content, text_align, doubleSize,
									currentWidth));
				}
			} else {
				processed = false;
			}

			// Unprocessed text is emitted as raw bytes without padding. Barcodes, QR codes and
			// images are still encoded, using whatever text_align holds, possibly null.
			if (!processed) {
				if (contentType.equals("barcode")) {
					command = ByteArrayUtils.twoToOne(command,
							encodeBarcode(barcode_type, content, text_align));
				} else if (contentType.equals("qrcode")) {
					command = ByteArrayUtils.twoToOne(command,
							encodeQrCode(content, text_align));
				} else if (contentType.equals("img")) {
					command = ByteArrayUtils.twoToOne(command,
							encodeImage(content, text_align));
				} else {
					command = ByteArrayUtils.twoToOne(command,
							ByteArrayUtils.stringToByte(content));
				}
			}

			// set relative position to 0
			command = ByteArrayUtils.twoToOne(command,
					EscPosCommands.setRelativePosition(0));

			// set print mode to 0
			command = ByteArrayUtils.twoToOne(command,
					EscPosCommands.setPrintMode(0));

			// set Char Size to 0
			command = ByteArrayUtils.twoToOne(command,
					EscPosCommands.setCharSize(0));

		} else { // attribute == null
			// With no attribute, encodeBarcode gets a null type and always throws. QR codes and
			// images are encoded without an alignment command.
			if (contentType.equals("barcode")) {
				command = encodeBarcode(null, content, null);
			} else if (contentType.equals("qrcode")) {
				command = encodeQrCode(content, null);
			} else if (contentType.equals("img")) {
				command = encodeImage(content, null);
			} else if (!content.startsWith("[")
					&& !content.startsWith("{")) {
				// nested arrays and objects are encoded by the caller
				command = ByteArrayUtils.stringToByte(content);
			}
		}
		return command;
	}

	/**
	 * Estimates the printed width, then pads with spaces for the alignment. Characters from U+4E00
	 * to U+9FA5 count as two units of 12 and others as one, and both are doubled when doubleSize
	 * is set. For "Total" at width 384, contentLen is 60: center adds (384 − 60) / 2 / 12 = 13
	 * spaces on each side, while right and left add 27. Content wider than width gives a negative
	 * count, so no padding is added.
	 */
	private byte[] encodeTextLine(String content, String align,
			boolean doubleSize, int width) {
		int letters = 0;
		int digital = 0;

		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			if (c >= 0x4E00 && c <= 0x9FA5) {
				letters++;
			} else {
				digital++;
			}
		}

		int font_width = 12; //size of Non-Chinese
		int contentLen = 0;
		byte[] command = null;

		if (doubleSize) {
			contentLen = letters * font_width * 4 + digital * font_width * 2;
		} else {
			contentLen = letters * font_width * 2 + digital * font_width;
		}
		if (align.equals("center")) {
			int space_count = (width - contentLen) / 2 / font_width;
			StringBuilder space = new StringBuilder();
			for (int i = 0; i < space_count; i++) {
				space.append(" ");
			}
			// In double size the spaces are printed at normal size so that each one is 12 wide,
			// matching how space_count was computed. The larger size is switched back on only for
			// the content itself.
			if (doubleSize) {
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setCharSize(0));
			}
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte(space.toString()));

			if (doubleSize) {
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setCharSize(17));
			}
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte(content));

			if (doubleSize) {
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setCharSize(0));
			}
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte(space.toString()));
		} else if (align.equals("right")) {
			int space_count = (width - contentLen) / font_width;
			StringBuilder space = new StringBuilder();
			for (int i = 0; i < space_count; i++) {
				space.append(" ");
			}
			if (doubleSize) {
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setCharSize(0));
			}
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte(space.toString()));

			if (doubleSize) {
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setCharSize(17));
			}
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte(content));

		} else { // any other alignment is treated as "left"
			int space_count = (width - contentLen) / font_width;
			StringBuilder space = new StringBuilder();
			for (int i = 0; i < space_count; i++) {
				space.append(" ");
			}
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte(content));

			if (doubleSize) {
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setCharSize(0));
			}
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte(space.toString()));
		}

		return command;
	}

	/**
	 * Elements are concatenated in array order. getJSONObject throws if an entry is not an object.
	 */
	private byte[] encodeElementArray(JSONArray elements)
			throws JSONException, IOException {

		if (elements == null) {
			return null;
		}
		byte[] command = null;
		for (int i = 0; i < elements.length(); i++) {
			command = ByteArrayUtils.twoToOne(command,
					encodeElement(elements.getJSONObject(i)));
		}
		return command;
	}

	/**
	 * content-type and content are required, while attribute is optional. Content starting with
	 * "[" (except for tables) is parsed as an element array, and content starting with "{" as a
	 * single element, and these are encoded first. The content-type dispatch still runs afterwards
	 * and appends its own output. For text and p with nested content, the attribute is dropped and
	 * encodeContent adds nothing, so p contributes only its line break.
	 */
	private byte[] encodeElement(JSONObject o) throws JSONException, IOException {
		if (o == null) {
			return null;
		}
		byte[] command = null;
		String currentContentType = null;
		String currentContent = null;
		JSONObject currentAttribute = null;

		try {
			currentContentType = o.getString("content-type");
		} catch (JSONException jsone) {
			if (!"No value for content-type".equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			} else {
				throw new JSONException(
						"JSON parsing errors, missing \"content-type\"");
			}
		}
		try {
			currentContent = o.getString("content");
		} catch (JSONException jsone) {
			if (!"No value for content".equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			} else {
				throw new JSONException(
						"JSON parsing errors, missing \"content\"");
			}
		}
		try {
			currentAttribute = o.getJSONObject("attribute");
		} catch (JSONException jsone) {
			if (!"No value for attribute".equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			} else {
				currentAttribute = null;
			}
		}
		if (currentContent.startsWith("[")
				&& !currentContentType.equals("table")) { // content is
															// JSONArray
			JSONArray jr = new JSONArray(currentContent);
			for (int i = 0; i < jr.length(); i++) {
				command = ByteArrayUtils.twoToOne(command,
						encodeElement(jr.getJSONObject(i)));
			}
		} else if (currentContent.startsWith("{")) { // content is JSONObject,
			JSONObject jo = new JSONObject(currentContent);
			command = encodeElement(jo);
		}
		// An unknown content-type leaves type at -1, and the default branch throws.
		int type = -1;
		switch (currentContentType) {
		case "text":
			type = 0;
			break;
		case "p":
			type = 1;
			break;
		case "barcode":
			type = 2;
			break;
		case "qrcode":
			type = 3;
			break;
		case "br":
			type = 4;
			break;
		case "hr":
			type = 5;
			break;
		case "img":
			type = 6;
			break;
		case "table":
			type = 7;
			break;
		}
		switch (type) {
		case 0:
			command = ByteArrayUtils.twoToOne(command,
					encodeContent(currentContentType, currentContent,
							(currentContent.startsWith("[") || currentContent
									.startsWith("{")) ? null : currentAttribute));
			break;
		case 1: // p is encoded like text, followed by a line break
			command = ByteArrayUtils.twoToOne(command,
					encodeContent(currentContentType, currentContent,
							(currentContent.startsWith("[") || currentContent
									.startsWith("{")) ? null : currentAttribute));
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte("\r\n"));
			break;
		case 2: // barcode
			command = ByteArrayUtils.twoToOne(command,
					encodeContent(currentContentType, currentContent,
							currentAttribute));
			break;
		case 3: // qrcode
			command = ByteArrayUtils.twoToOne(command,
					encodeContent(currentContentType, currentContent,
							currentAttribute));
			break;
		// The content is a number of line breaks. For example, "2" gives two CRLF pairs, and a
		// non-numeric value throws NumberFormatException.
		case 4: // br
			command = ByteArrayUtils.twoToOne(command,
					encodeBlankLines(currentContent));
			break;
		// The separator uses the first character of the content.
		case 5: //hr
			command = ByteArrayUtils.twoToOne(command,
					encodeSeparator(currentContent));
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte("\r\n")); // new line
			break;
		case 6: //img
			command = ByteArrayUtils.twoToOne(command,
					encodeContent(currentContentType, currentContent,
							currentAttribute));
			break;
		case 7: //begin table
			command = ByteArrayUtils.twoToOne(command,
					encodeTable(currentContent));
			break;
		default:
			throw new JSONException("can't support this content-type:"
					+ currentContentType);
		}
		return command;
	}

	/**
	 * Repeats the character currentWidth / 12 times, for example 384 / 12 = 32 characters. Empty
	 * content makes charAt throw StringIndexOutOfBoundsException.
	 */
	private byte[] encodeSeparator(String symbol) {
		int count = currentWidth / 12;
		StringBuilder sb = new StringBuilder();
		char c = symbol.charAt(0);
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return ByteArrayUtils.stringToByte(sb.toString());
	}

	/**
	 * The content string must parse as a JSON array of row objects, each handled by
	 * encodeTableRow.
	 */
	private byte[] encodeTable(String content) throws JSONException,
			IOException {
		byte[] command = null;
		JSONArray jr = new JSONArray(content);
		for (int i = 0; i < jr.length(); i++) {
			command = ByteArrayUtils.twoToOne(command,
					encodeTableRow(jr.getJSONObject(i)));
		}
		return command;
	}

	/**
	 * Renders the content as a 128 x 128 QR bitmap, converted like images. It uses the same
	 * optional alignment prefix and resets alignment to left afterwards.
	 */
	private byte[] encodeQrCode(String content, String align) {
		byte[] command = null;
		if (!TextUtils.isEmpty(align)) {
			switch (align) {
			case "center":
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setAlignment(1));
				break;
			case "right":
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setAlignment(2));
				break;
			case "left":
				command = ByteArrayUtils.twoToOne(command,
						EscPosCommands.setAlignment(0));
				break;
			}
		}
		Bitmap image = BitmapUtils.createQrCodeBitmap(content, 128, 128);

		byte[] bitcommand = RemotePrinter.ConvertImage(
				VAR.PrinterType.PT_THERMAL, image);

		command = ByteArrayUtils.twoToOne(command, bitcommand);

		// set alignment to 0
		command = ByteArrayUtils.twoToOne(command,
				EscPosCommands.setAlignment(0));

		return command;

	}

	/**
	 * A row must have content-type "tr" and a content array of cell elements. Cells go through
	 * encodeElement, so any element type works, and they are joined with no spacing beyond each
	 * cell's own padding. The row ends with CRLF.
	 */
	private byte[] encodeTableRow(JSONObject o) throws JSONException,
			IOException {
		byte[] command = null;
		if (o == null) {
			return null;
		}
		try {
			if (!o.getString("content-type").equals("tr")) {
				throw new JSONException(
						"the content-type of table must be tr");
			}
		} catch (JSONException jsone) {
			// The "must be tr" exception thrown above is also caught here. Its message is not a
			// missing-key message, so it is rethrown with the same text.
			if (!"No value for content-type".equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			} else {
				throw new JSONException(
						"JSON parsing errors, missing \"content-type\"");
			}
		}
		String content = null;
		try {
			content = o.getString("content");
		} catch (JSONException jsone) {
			if (!"No value for content".equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			} else {
				throw new JSONException(
						"JSON parsing errors, missing \"content\"");
			}
		}
		JSONArray jr = new JSONArray(content);
		for (int i = 0; i < jr.length(); i++) {
			command = ByteArrayUtils.twoToOne(command,
					encodeElement(jr.getJSONObject(i)));
		}
		command = ByteArrayUtils.twoToOne(command,
				ByteArrayUtils.stringToByte("\r\n"));
		return command;
	}

	private byte[] encodeBlankLines(String numberStr) {
		byte[] command = null;
		// Zero or a negative count returns null, since the loop never runs.
		int lines = Integer.parseInt(numberStr);
		for (int i = 0; i < lines; i++) {
			command = ByteArrayUtils.twoToOne(command,
					ByteArrayUtils.stringToByte("\r\n"));
		}
		return command;
	}

	/**
	 * print-width is optional and, when absent, currentWidth keeps its previous value. print-body
	 * is required and must be an array, and the width command, if any, precedes the body bytes.
	 */
	public byte[] encodeJson(String json) throws JSONException, IOException {
		byte[] command = null;

		JSONObject jsonObject = new JSONObject(json);
		try {
			String width = jsonObject.getString("print-width");
			command = ByteArrayUtils.twoToOne(command, encodeWidth(width));
		} catch (JSONException jsone) {
			if (!"No value for print-width".equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			}
		}
		try {
			JSONArray printbody = jsonObject.getJSONArray("print-body");
			command = ByteArrayUtils.twoToOne(command,
					encodeElementArray(printbody));
		} catch (JSONException jsone) {
			if (!"No value for print-body".equals(jsone.getMessage())) {
				throw new JSONException(jsone.getMessage());
			} else {
				throw new JSONException(
						"JSON parsing errors, missing \"print-body\"");
			}
		}
		return command;
	}

}
