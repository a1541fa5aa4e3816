package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Stand-in for BGAQRCode's ZBarView: the ZBar-decoding QRCodeView. Decoding is the camera's part,
 * so it adds nothing to the QRCodeView stand-in (see there for delivering a code).
 */
public class ZBarView extends QRCodeView {
    public ZBarView(Context context) {
        super(context);
    }

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
