package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;

/**
 * Stand-in for the Tencent vector map's MapView, whose map engine is native code for phones. It
 * holds a {@link TencentMap} and draws plainly: a grey field with each marker as a dot at the
 * centre and, when its info window is shown, its title.
 */
public class MapView extends View {
    private final TencentMap map = new TencentMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(230, 230, 224));
        // Every marker is drawn at the view centre, whatever its position or the camera, whereas
        // the real map places each marker at its LatLng.
        float x = getWidth() / 2f, y = getHeight() / 2f;
        paint.setTextSize(32);
        for (Marker marker : map.markers) {
            paint.setColor(Color.rgb(220, 60, 40));
            canvas.drawCircle(x, y, 16, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + 24, y, paint);
            }
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
