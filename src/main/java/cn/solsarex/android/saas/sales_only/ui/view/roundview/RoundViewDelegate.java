/*
 * Keeps one view's background settings and turns them into a StateListDrawable built from one or
 * two GradientDrawables. The owning view creates the delegate in its constructor with its
 * attributes, and then forwards setter calls and its onLayout to it. Each setter stores its value
 * and calls setBgSelector, which reads every field and replaces the view's background. A
 * half-height radius is only correct once the view has a height, so the view must forward onLayout
 * for that case.
 */
package cn.solsarex.android.saas.sales_only.ui.view.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.solsarex.android.saas.sales_only.R;

/**
 * Builds the rounded background shared by the round views: a solid fill with an optional stroke,
 * and a pressed look when a press colour is given. Every setter redraws the background at once.
 * Colours and sizes come from the rv_* attributes in XML or from the setters; sizes are pixels.
 */
public class RoundViewDelegate {

    /**
     * Marks a press colour that was not given. getColor returns it when the attribute is absent,
     * and setBgSelector then adds no pressed state for that colour.
     */
    private static final int UNSET = Integer.MAX_VALUE;

    private final View view;
    private int backgroundColor;
    private int backgroundPressColor;
    private int strokeColor;
    private int strokePressColor;
    private int strokeWidth;
    /**
     * Used for all four corners unless perCorner is set or the radius is half the height.
     */
    private int cornerRadius;
    private int cornerRadius_TL;
    private int cornerRadius_TR;
    private int cornerRadius_BL;
    private int cornerRadius_BR;
    /** True once a single corner was set; setCornerRadius makes all four corners equal again. */
    private boolean perCorner;
    /**
     * When set, this overrides both cornerRadius and the single corners; see shape.
     */
    private boolean isRadiusHalfHeight;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        // Density turns the defaults into pixels: a 1dp stroke and a 4dp radius. At density 3 that
        // gives a 3px stroke and a 12px radius.
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, Color.TRANSPARENT);
        backgroundPressColor = ta.getColor(R.styleable.RoundView_rv_backgroundPressColor, UNSET);
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, Color.TRANSPARENT);
        strokePressColor = ta.getColor(R.styleable.RoundView_rv_strokePressColor, UNSET);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, Math.round(density));
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, Math.round(4 * density));
        cornerRadius_TL = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TL, 0);
        cornerRadius_TR = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TR, 0);
        cornerRadius_BL = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BL, 0);
        cornerRadius_BR = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BR, 0);
        // A corner of 0 counts as not given, so if all four are 0 the shape falls back to
        // rv_cornerRadius.
        perCorner = cornerRadius_TL > 0 || cornerRadius_TR > 0 || cornerRadius_BL > 0 || cornerRadius_BR > 0;
        isRadiusHalfHeight = ta.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        // A view styled in XML gets its background now; one without rv_* attributes keeps its own
        // android:background until code sets a colour.
        boolean styled = ta.hasValue(R.styleable.RoundView_rv_backgroundColor) || ta.hasValue(R.styleable.RoundView_rv_strokeColor);
        // The TypedArray is recycled only after the last read, the hasValue checks included, and
        // nothing reads it afterwards.
        ta.recycle();
        // At this point the view has no height yet, so a half-height radius is drawn as 0 until
        // onLayout rebuilds the background.
        if (styled) setBgSelector();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setBackgroundPressColor(int backgroundPressColor) {
        this.backgroundPressColor = backgroundPressColor;
        setBgSelector();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    public void setStrokePressColor(int strokePressColor) {
        this.strokePressColor = strokePressColor;
        setBgSelector();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /** The same radius on all four corners; 0 gives square corners. */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        perCorner = false;
        // The value is copied into the four corner fields, so a later single-corner setter changes
        // one corner and keeps the rest. For example, setCornerRadius(8) followed by
        // setCornerRadius_TL(0) gives a square top-left corner and 8px on the other three.
        cornerRadius_TL = cornerRadius_TR = cornerRadius_BL = cornerRadius_BR = cornerRadius;
        setBgSelector();
    }

    /**
     * The other three corners keep their last stored values. For a view styled only with
     * rv_cornerRadius, those values are 0, so they become square on the first single-corner call.
     */
    public void setCornerRadius_TL(int radius) {
        cornerRadius_TL = radius;
        perCorner = true;
        setBgSelector();
    }

    public void setCornerRadius_TR(int radius) {
        cornerRadius_TR = radius;
        perCorner = true;
        setBgSelector();
    }

    public void setCornerRadius_BL(int radius) {
        cornerRadius_BL = radius;
        perCorner = true;
        setBgSelector();
    }

    public void setCornerRadius_BR(int radius) {
        cornerRadius_BR = radius;
        perCorner = true;
        setBgSelector();
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    public void setRadiusHalfHeight(boolean radiusHalfHeight) {
        isRadiusHalfHeight = radiusHalfHeight;
        setBgSelector();
    }

    /** Called from the views' onLayout: a half-height radius depends on the laid-out height. */
    void onLayout() {
        // Only the half-height radius depends on the view's size, so other settings are not
        // rebuilt on layout.
        if (isRadiusHalfHeight) setBgSelector();
    }

    /** Rebuilds the background from the current colours and radii and sets it on the view. */
    public void setBgSelector() {
        StateListDrawable bg = new StateListDrawable();
        // A pressed state is added only when at least one press colour is given. The colour that
        // is missing falls back to its normal colour: with only strokePressColor set, the pressed
        // fill is backgroundColor.
        if (backgroundPressColor != UNSET || strokePressColor != UNSET) {
            // StateListDrawable uses the first entry whose states match. The empty state set below
            // matches every state, so the pressed entry must come before it or it would never
            // show.
            bg.addState(new int[]{android.R.attr.state_pressed}, shape(
                    backgroundPressColor != UNSET ? backgroundPressColor : backgroundColor,
                    strokePressColor != UNSET ? strokePressColor : strokeColor));
        }
        bg.addState(new int[]{}, shape(backgroundColor, strokeColor));
        // Each call installs a new drawable, replacing whatever background the view had before,
        // including android:background.
        view.setBackground(bg);
    }

    private GradientDrawable shape(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        if (isRadiusHalfHeight) {
            // For example, a laid-out height of 44px gives a 22px radius, which rounds the short
            // sides fully.
            drawable.setCornerRadius(view.getHeight() / 2f);
        } else if (perCorner) {
            // Order of the array: top-left, top-right, bottom-right, bottom-left (x and y each).
            drawable.setCornerRadii(new float[]{
                    cornerRadius_TL, cornerRadius_TL, cornerRadius_TR, cornerRadius_TR,
                    cornerRadius_BR, cornerRadius_BR, cornerRadius_BL, cornerRadius_BL});
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        // No stroke is drawn when the width is 0 or less, or when the colour is fully transparent.
        // With the default transparent strokeColor and a strokePressColor set, the border appears
        // only while the view is pressed.
        if (strokeWidth > 0 && stroke != Color.TRANSPARENT) {
            drawable.setStroke(strokeWidth, stroke);
        }
        return drawable;
    }
}
