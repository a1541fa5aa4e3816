package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.EscBarcodePrintOritention;
import com.rt.printerlibrary.enumerate.QrcodeEccLevel;

/** Stand-in for the Rongta printer SDK's barcode and QR code setting. */
public class BarcodeSetting {
    private BarcodeStringPosition barcodeStringPosition = BarcodeStringPosition.NONE;
    private int heightInDot = 72;
    private int barcodeWidth = 2;
    private QrcodeEccLevel qrcodeEccLevel = QrcodeEccLevel.L;
    private int qrcodeDotSize = 5;
    private EscBarcodePrintOritention escBarcodePrintOritention = EscBarcodePrintOritention.Rotate0;

    public BarcodeStringPosition getBarcodeStringPosition() {
        return barcodeStringPosition;
    }

    public void setBarcodeStringPosition(BarcodeStringPosition barcodeStringPosition) {
        this.barcodeStringPosition = barcodeStringPosition;
    }

    public int getHeightInDot() {
        return heightInDot;
    }

    public void setHeightInDot(int heightInDot) {
        this.heightInDot = heightInDot;
    }

    public int getBarcodeWidth() {
        return barcodeWidth;
    }

    public void setBarcodeWidth(int barcodeWidth) {
        this.barcodeWidth = barcodeWidth;
    }

    public QrcodeEccLevel getQrcodeEccLevel() {
        return qrcodeEccLevel;
    }

    public void setQrcodeEccLevel(QrcodeEccLevel qrcodeEccLevel) {
        this.qrcodeEccLevel = qrcodeEccLevel;
    }

    public int getQrcodeDotSize() {
        return qrcodeDotSize;
    }

    public void setQrcodeDotSize(int qrcodeDotSize) {
        this.qrcodeDotSize = qrcodeDotSize;
    }

    public EscBarcodePrintOritention getEscBarcodePrintOritention() {
        return escBarcodePrintOritention;
    }

    public void setEscBarcodePrintOritention(EscBarcodePrintOritention escBarcodePrintOritention) {
        this.escBarcodePrintOritention = escBarcodePrintOritention;
    }
}
