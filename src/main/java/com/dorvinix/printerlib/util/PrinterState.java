/*
 * Renders a monochrome print image by keeping a white ARGB bitmap, with a canvas that the draw
 * methods paint on. It exports that bitmap as PNG, or as printer raster commands: one ESC *
 * graphics block per band of 8 or 24 pixel rows, each followed by a carriage return and an ESC J
 * feed. A pixel becomes a dot when its alpha-stripped RGB value is at most 0xE0E0E0. A constructor
 * creates the bitmap, and recycle drops it. The band exporters record how many bytes they wrote in
 * dataSize.
 */
package com.dorvinix.printerlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PrinterState {
	/**
	 * Owned by this instance: the canvas draws into it, and every exporter reads it pixel by pixel
	 * with getPixel.
	 */
	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * Both constructors replace these defaults, and the band exporters loop over these fields
	 * rather than the bitmap size. toHalfHeightBytes can lower width to 420.
	 */
	private int width = 900;
	private int height = 720;
	/**
	 * Byte count of the most recent band export; it stays 0 until one runs and each later export
	 * overwrites it.
	 */
	private int dataSize = 0;

	/**
	 * Static, so shared by every instance; nothing in this class reads or writes these flags.
	 */
	public static boolean enabled = true;
	public static boolean initialized = false;
	/** Set once a printer has been opened and its type read. */
	public static boolean opened = false;

	/**
	 * Draws a black line of hairline width from (x1,y1) to (x2,y2) in bitmap pixels; the typeface
	 * and text size set on the paint do not affect a line. Returns 1 in every case.
	 */
	public int drawLine(float x1, float y1, float x2, float y2) {
		Paint paint = new Paint();

		Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
		paint.setTypeface(typeface);
		paint.setTextSize(22);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawLine(x1, y1, x2, y2, paint);
		return 1;
	}

	/**
	 * (x, y) is the left end of the text baseline. STROKE style draws glyph outlines at 22 px
	 * instead of filled glyphs. A null data throws at data.length().
	 */
	public int drawText(Typeface typeface, String data, float x, float y) {
		Paint paint = new Paint();

		paint.setTypeface(typeface);
		paint.setTextSize(22);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawText(data, 0, data.length(), x, y, paint);
		return 1;
	}

	/**
	 * Same as drawText but always with the fixed typeface named here.
	 */
	public int drawTextDefault(String data, float x, float y) {
		Paint paint = new Paint();

		Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
		paint.setTypeface(typeface);
		paint.setTextSize(22);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawText(data, 0, data.length(), x, y, paint);
		return 1;
	}

	/**
	 * Encodes the whole bitmap as PNG and always closes os through the buffering wrapper, so the
	 * caller cannot keep writing to it. PNG ignores the quality value. Failures are only printed
	 * and 1 is still returned.
	 */
	public int writePng(OutputStream os) {
		os = new BufferedOutputStream(os);
		try {
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * Opens path with append false, so any existing file is replaced.
	 */
	public int savePng(String path) {
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(
					path, false));
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * Writes the bitmap to a file as 8-dot bands (mode byte 1), with one byte per column. Blank
	 * bands become a bare ESC J 8 feed.
	 */
	public int saveEsc8(String file) {
		int y;

		int mode = 1; // 8-dot graphics
		int ns = height;
		int xl, xh;

		int blank = 1;
		int empty_col = 0;
		// A band needs 5 header bytes, at most width data bytes and 4 trailer bytes; the extra
		// 1024 covers the header and trailer with room to spare.
		byte dataStream[] = new byte[(width + 23) * (24) / 8 + 1024];

		DataOutputStream out = null;
		FileOutputStream fos = null;

		try {
			// If the file cannot be opened, out stays null: pixels are still scanned but nothing
			// is written and dataSize is unchanged.
			fos = new FileOutputStream(file, false);
			out = new DataOutputStream(fos);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Band count is height rounded up to a multiple of 8; for example, 720 rows give 90 bands
		// and 723 rows give 91.
		for (int nl = 0; nl <= (ns + 7) / 8 - 1; nl++) {
			int m = 0;
			int l = 0;

			//ESC*
			dataStream[m++] = ESC;
			dataStream[m++] = '*';
			dataStream[m++] = (byte) mode;

			//XL XH
			xl = width & 0xff;
			// Width goes out little-endian as two bytes; 900 gives xl 132 and xh 3.
			xh = width / 256;

			dataStream[m++] = (byte) xl;
			dataStream[m++] = (byte) xh;

			empty_col = 0;
			// blank and the trailing-column count l restart for each band.
			blank = 1;

			for (int col = 0; col <= width - 1; col++) {
				empty_col = 1;
				for (int y3 = 0; y3 <= mode - 1; y3++) {
					int v = 0;
					for (int z = 0; z <= 7; z++) {  //visit 8 bits in each byte
						//need padding
						int h;
						int c;
						// With mode 1 this is nl*8+z. z=0 is shifted seven more times, so the
						// band's top row lands in bit 7.
						y = nl * 8 * mode + y3 * 8 + z;
						// Rows past the bottom pad the last band as white, so they never make
						// dots.
						if (y >= ns) {
							c = 0xffffff;
						} else {
							h = bitmap.getPixel(col, y);
							c = (0xffffff & h);  // 去掉alpha通道
						}
						v <<= 1;
						// The comparison is on the packed integer, so the red byte decides first:
						// 0xE0FFFF is above the limit and prints nothing, while 0xDFFFFF prints a
						// dot.
						if (c <= 0xE0E0E0) {
							v++;
							blank = 0;
							l = 0;
						}
					}
					dataStream[m++] = (byte) v;
					if (v != 0)
						empty_col = 0;
				}

				// count trailing empty columns
				if (empty_col != 0)
					l++;
				else
					l = 0;

			}

			// drop trailing empty columns
			if (blank == 0 && l > 0) {
				// Cuts the all-zero columns at the right end. For example, with width 900 and 100
				// empty trailing columns, 100 bytes are dropped and the header is patched to 800,
				// which is xl 32 and xh 3.
				m = m - l;
				xl = (width - l) & 0xff;
				xh = (width - l) / 256;
				dataStream[3] = (byte) xl;
				dataStream[4] = (byte) xh;
			}

			// carriage return
			dataStream[m++] = 0x0D;

			// ESC J: paper feed
			dataStream[m++] = ESC;
			dataStream[m++] = 'J';
			dataStream[m++] = 8;

			if (out != null) {
				try {
					// A band with no dots sends only the feed, so no empty graphics block is
					// transmitted.
					if (blank != 0) {
						out.writeByte(ESC);
						out.writeByte('J');
						out.writeByte(8);
					} else {
						out.write(dataStream, 0, m);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
		if (out != null) {
			try {
				// size() counts every byte written through this DataOutputStream.
				this.dataSize = out.size();
				out.flush();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * Same 8-dot encoding as saveEsc8, but sent to os. Closing out also closes os.
	 */
	public int writeToAlt(OutputStream os) {
		int y;

		int mode = 1; // 8-dot graphics
		int ns = height;
		int xl, xh;

		int blank = 1;
		int empty_col = 0;
		byte dataStream[] = new byte[(width + 23) * (24) / 8 + 1024];

		DataOutputStream out = null;
		try {
			out = new DataOutputStream(os);
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int nl = 0; nl <= (ns + 7) / 8 - 1; nl++) {
			int m = 0;
			int l = 0;

			//ESC*
			dataStream[m++] = ESC;
			dataStream[m++] = 42;
			dataStream[m++] = (byte) mode;

			//XL XH
			xl = width & 0xff;
			xh = width / 256;

			dataStream[m++] = (byte) xl;
			dataStream[m++] = (byte) xh;

			empty_col = 0;
			blank = 1;

			for (int col = 0; col <= width - 1; col++) {
				empty_col = 1;
				for (int y3 = 0; y3 <= mode - 1; y3++) {
					int v = 0;
					for (int z = 0; z <= 7; z++) {  //visit 8 bits in each byte
						//need padding
						int h;
						int c;
						y = nl * 8 * mode + y3 * 8 + z;
						if (y >= ns) {
							c = 0xffffff;
						} else {
							h = bitmap.getPixel(col, y);
							c = (0xffffff & h);  // 去掉alpha通道
						}
						v <<= 1;
						if (c <= 0xE0E0E0) {
							v++;
							l = 0;
							blank = 0;
						}
					}
					dataStream[m++] = (byte) v;
					if (v != 0)
						empty_col = 0;
				}

				// count trailing empty columns
				if (empty_col != 0)
					l++;
				else
					l = 0;

			}

			// drop trailing empty columns
			if (blank == 0 && l > 0) {
				m = m - l;
				xl = (width - l) & 0xff;
				xh = (width - l) / 256;
				dataStream[3] = (byte) xl;
				dataStream[4] = (byte) xh;
			}

			// carriage return
			dataStream[m++] = 0x0D;

			// ESC J: paper feed
			dataStream[m++] = ESC;
			dataStream[m++] = 'J';
			dataStream[m++] = 8;

			if (out != null) {
				try {
					if (blank != 0) {
						out.writeByte(ESC);
						out.writeByte('J');
						out.writeByte(8);
					} else {
						out.write(dataStream, 0, m);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
		if (out != null) {
			try {
				this.dataSize = out.size();
				out.flush();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * 24-dot variant that writes mode byte 39, 3 bytes per column and an ESC J 24 feed per band.
	 */
	public int saveEsc24(String file) {
		int y;

		int mode = 39; // 24-dot graphics
		int ns = height;
		int xl, xh;

		int blank = 1;
		int empty_col = 0;
		byte dataStream[] = new byte[(width + 23) * (24) / 8 + 1024];

		DataOutputStream out = null;
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file, false);
			out = new DataOutputStream(fos);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Band count is height rounded up to a multiple of 24; for example, 720 rows give 30 bands
		// and 730 give 31, with rows 730 to 743 padded white.
		for (int nl = 0; nl <= (ns + 23) / 24 - 1; nl++) {
			int m = 0;
			int l = 0;

			//ESC*
			dataStream[m++] = ESC;
			dataStream[m++] = '*';
			dataStream[m++] = (byte) mode;

			//XL XH
			xl = width & 0xff;
			xh = width / 256;
			dataStream[m++] = (byte) xl;
			dataStream[m++] = (byte) xh;

			empty_col = 0;
			blank = 1;

			for (int col = 0; col <= width - 1; col++) {
				empty_col = 1;
				// 3 bytes (24 dots) per column
				for (int y3 = 0; y3 <= 2; y3++) {
					int v = 0;
					for (int z = 0; z <= 7; z++) {
						//need padding
						int h;
						int c;
						// The three bytes of a column go top to bottom, each with its first row in
						// bit 7.
						y = nl * 24 + y3 * 8 + z;
						if (y >= ns) {
							c = 0xffffff;
						} else {
							h = bitmap.getPixel(col, y);
							c = (0xffffff & h);  // 去掉alpha通道
						}
						v <<= 1;
						if (c <= 0xE0E0E0) {
							v++;
							blank = 0;
							l = 0;
						}
					}
					dataStream[m++] = (byte) v;

					if (v != 0)
						empty_col = 0;
				}

				if (empty_col != 0)
					l++;
				else
					l = 0;

			}

			if (blank == 0 && l > 0) {
				// Each trimmed column removes 3 bytes here, but the header still counts columns.
				m = m - l * 3;
				xl = (width - l) & 0xff;
				xh = (width - l) / 256;
				dataStream[3] = (byte) xl;
				dataStream[4] = (byte) xh;
			}

			dataStream[m++] = 0x0D;

			dataStream[m++] = ESC;
			dataStream[m++] = 'J';
			dataStream[m++] = 24;

			if (out != null) {
				try {
					if (blank != 0) {
						out.writeByte(ESC);
						out.writeByte('J');
						out.writeByte(24);
					} else {
						out.write(dataStream, 0, m);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
		if (out != null) {
			try {
				this.dataSize = out.size();
				out.flush();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * Same 24-dot encoding as saveEsc24, sent to os, which is closed at the end.
	 */
	public int writeTo(OutputStream os) {
		int y;

		int mode = 39; // 24-dot graphics
		int ns = height;
		int xl, xh;

		int blank = 1;
		int empty_col = 0;
		byte dataStream[] = new byte[(width + 23) * (24) / 8 + 1024];

		DataOutputStream out = null;
		try {
			out = new DataOutputStream(os);
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int nl = 0; nl <= (ns + 23) / 24 - 1; nl++) {
			int m = 0;
			int l = 0;

			//ESC*
			dataStream[m++] = ESC;
			dataStream[m++] = 42;
			dataStream[m++] = (byte) mode;

			//XL XH
			xl = width & 0xff;
			xh = width / 256;
			dataStream[m++] = (byte) xl;
			dataStream[m++] = (byte) xh;

			empty_col = 0;
			blank = 1;

			for (int col = 0; col <= width - 1; col++) {
				empty_col = 1;
				// 3 bytes (24 dots) per column
				for (int y3 = 0; y3 <= 2; y3++) {
					int v = 0;
					for (int z = 0; z <= 7; z++) {
						//need padding
						int h;
						int c;
						y = nl * 24 + y3 * 8 + z;
						if (y >= ns) {
							c = 0xffffff;
						} else {
							h = bitmap.getPixel(col, y);
							c = (0xffffff & h);  // 去掉alpha通道
						}
						v <<= 1;
						if (c <= 0xE0E0E0) {
							v++;
							l = 0;
							blank = 0;
						}
					}
					dataStream[m++] = (byte) v;

					if (v != 0)
						empty_col = 0;
				}

				if (empty_col != 0)
					l++;
				else
					l = 0;

			}

			if (blank == 0 && l > 0) {
				m = m - l * 3;
				xl = (width - l) & 0xff;
				xh = (width - l) / 256;
				dataStream[3] = (byte) xl;
				dataStream[4] = (byte) xh;
			}

			dataStream[m++] = 0x0D;

			dataStream[m++] = ESC;
			dataStream[m++] = 'J';
			dataStream[m++] = 24;

			if (out != null) {
				try {
					if (blank != 0) {
						out.writeByte(ESC);
						out.writeByte('J');
						out.writeByte(24);
					} else {
						out.write(dataStream, 0, m);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
		if (out != null) {
			try {
				this.dataSize = out.size();
				out.flush();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 1;
	}


	static final byte ESC = 0x1B;


	/**
	 * Copies bitmap0 onto a white ARGB_8888 bitmap of the same size, so transparent areas come out
	 * white and print no dots.
	 */
	public PrinterState(Bitmap bitmap0) {
		width = bitmap0.getWidth();
		height = bitmap0.getHeight();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		canvas.drawBitmap(bitmap0, 0, 0, null);
	}

	// bit matrix of the bitmap, at most 210 columns wide
	public byte[][] toBitMatrix() {
		// Uses the bitmap's real size, not the fields, and builds a 0/1 matrix with the same
		// threshold before interleaveRows8 packs it.
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		if (width > 210)
			width = 210;

		byte dst[][] = new byte[height][width];

		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int c = (0xffffff & bitmap.getPixel(col, row));
				if (c <= 0xE0E0E0) {
					dst[row][col] = 1;
				} else {
					dst[row][col] = 0;
				}
			}
		}
		return interleaveRows8(dst);
	}

	// packs every second pixel row, 8 rows per byte
	public byte[][] toHalfHeightBytes() {
		// Assigns the field, so getWidth and any later export also see the 420 limit.
		if (width > 420)
			width = 420;

		// Each output row covers 16 pixel rows; for example, height 720 gives 727/8/2 = 45 rows.
		byte[][] dataStream = new byte[(height + 7) / 8 / 2][width * 1];

		for (int nl = 0; nl <= (height + 7) / 8 / 2 - 1; nl++) {
			int y;
			for (int col = 0; col <= width - 1; col++) {
				int v = 0;
				for (int z = 0; z <= 7; z++) {
					//need padding
					int h;
					int c;
					// Samples rows 16nl, 16nl+2 up to 16nl+14, with the top one in bit 7; odd rows
					// are not read.
					y = (nl * 8 + z) * 2;
					if (y >= height) {
						c = 0xffffff;
					} else {
						h = bitmap.getPixel(col, y);
						c = (0xffffff & h);  // 去掉alpha通道
					}
					v <<= 1;
					if (c <= 0xE0E0E0) {
						v++;
					}
				}
				dataStream[nl][col * 1] = (byte) v;
			}
		}
		return dataStream;
	}

	/**
	 * Packs only the even source rows into bytes, 8 per byte, so each output row spans 16 source
	 * rows. Output is always 420 columns wide.
	 */
	byte[][] interleaveRows16(byte[][] src) {
		int rows = src.length;
		// A row length of 420 stays 420, while 421 becomes 0 and no column is packed.
		int cols = (src[0].length % 421);
		byte[][] dst;
		int dst_rows;
		if ((rows % 16) > 0) {
			dst_rows = (rows / 16) + 1;
		} else {
			dst_rows = (rows / 16);
		}
		// Java already zero-fills new arrays; the loop below re-clears them.
		dst = new byte[dst_rows][420];
		for (int dr = 0; dr < dst_rows; dr++) {
			for (int dc = 0; dc < 420; dc++) {
				dst[dr][dc] = 0;
			}
		}
		for (int col = 0; col < cols; col++) {
			int byte_row = 0;
			// row moves by 2 per bit, so one byte_row consumes 16 source rows.
			for (int row = 0; row < rows; ) {
				for (int bit = 0; bit < 8; bit++) {
					if (src[row][col] == 1) {
						dst[byte_row][col] |= (1 << (7 - bit));
					}
					row += 2;
					if (row >= rows) {
						break;
					}
				}
				if (row >= rows) {
					break;
				}
				byte_row++;
			}
		}
		return dst;
	}

	/**
	 * Splits each 16-row block by parity: the 8 even rows go into output row 2k and the 8 odd rows
	 * into row 2k+1, each with its first row in bit 7. Output is 420 columns wide.
	 */
	byte[][] interleaveRows8(byte[][] src) {
		int rows = src.length;
		int cols = (src[0].length % 421);
		byte[][] dst;
		int dst_rows;
		int dc, dr;

		if ((rows % 8) > 0) {
			dst_rows = (rows / 8) + 1;
		} else {
			dst_rows = (rows / 8);
		}
		// The last block's odd rows need the row after ceil(rows/8). For example, 18 rows give 3
		// by rounding, but row 17 writes output row 3, so 4 are allocated; 17 rows stop before any
		// odd row and need no extra.
		if ((rows % 16) >= 2 && (rows % 16) <= 8) {
			dst_rows++;
		}
		dst = new byte[dst_rows][420];

		for (dr = 0; dr < dst_rows; dr++) {
			for (dc = 0; dc < 420; dc++) {
				dst[dr][dc] = 0;
			}
		}

		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; ) {
				// row is a multiple of 16 here, so byte_row is always even.
				int byte_row = row / 8;
				for (int bit = 0; bit < 8; bit++) {
					// Only a cell equal to exactly 1 sets a bit.
					if (src[row][col] == 1) {
						dst[byte_row][col] |= (1 << (7 - bit));
					}
					row++;
					if (row >= rows) {
						break;
					}
					if (src[row][col] == 1) {
						dst[byte_row + 1][col] |= (1 << (7 - bit));
					}
					row++;
					if (row >= rows) {
						break;
					}
				}
				if (row >= rows) {
					break;
				}
			}
		}
		return dst;
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs recycle before the object is collected.
		recycle();
		super.finalize();
	}

	/**
	 * Drops both references; drawing or exporting afterwards has no bitmap to use.
	 */
	public void recycle() {
		bitmap = null;
		canvas = null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}


	/**
	 * Draws the decoded file with its top-left corner at (x, y). The stream is closed only if
	 * decoding and drawing succeed; errors are printed and 1 is returned anyway.
	 */
	public int drawImageFile(String file, float x, float y) {
		try {
			FileInputStream is = new FileInputStream(file);
			BitmapDrawable bm = new BitmapDrawable(is);
			Bitmap image = bm.getBitmap();
			canvas.drawBitmap(image, x, y, null);
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 1;
	}

	/**
	 * Blank white 900 by 720 page.
	 */
	public PrinterState() {
		width = 900;
		height = 720;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
	}

	public int getDataSize() {
		return dataSize;
	}
}
