/*
 * Builds slide and fade animations for views and pop-up windows, and can dim the activity behind a
 * pop-up. The in and out animations both run for 300 ms and keep their end state.
 * setEnterTransition picks a platform Slide transition on API 23 and later. On older versions it
 * uses the in animation sized to the pop-up's content height. When dimming is requested,
 * setPopBackground restores full brightness when the pop-up closes.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.transition.Slide;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * 动画工具类
 */
public class AnimationUtil {

    public static final int ANIMATION_IN_TIME = 300;
    public static final int ANIMATION_OUT_TIME = 300;


    /**
     * 创建显示的动画
     * @param context
     * @param height
     * @return
     */
    public static Animation createInAnimation(Context context, int height) {
        // fillAfter keeps the view at the end position after the animation finishes, not snapping
        // back.
        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(context, android.R.anim.linear_interpolator);
        // Moves from height pixels below its place up to its place. Example: height 400 starts 400
        // px lower.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float) height, 0.0f);
        translateAnimation.setDuration(ANIMATION_IN_TIME);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }


    public static Animation createOutAnimation(Context context, int height) {
        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.setFillAfter(true);
        // Slides down by height while fading from opaque to transparent. Both parts use the same
        // duration, so they end together.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) height);
        translateAnimation.setDuration(ANIMATION_OUT_TIME);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(ANIMATION_OUT_TIME);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }


    public static void setEnterTransition(Context context, PopupWindow popupwindow, boolean isBlack) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            Slide slide = new Slide();
            slide.setDuration(400);
            slide.setInterpolator(new LinearInterpolator());
            slide.setSlideEdge(Gravity.BOTTOM);
            popupwindow.setEnterTransition(slide);
        } else {
            // Uses the content view's current height; before the first layout this is 0, so the
            // translation covers no distance.
            popupwindow.getContentView().setAnimation(createInAnimation(context,popupwindow.getContentView().getHeight()));
        }

        if (isBlack) {
            // The cast requires context to be an Activity whenever isBlack is true; otherwise it
            // throws ClassCastException.
            setPopBackground((Activity) context, popupwindow);
        }
    }

    public static void setPopBackground(Activity activity, PopupWindow mPopup) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Sets the whole window to half opacity, which dims everything behind the pop-up.
        attributes.alpha = 0.5f;
        activity.getWindow().setAttributes(attributes);
        // Replaces any dismiss listener already set on the pop-up. The captured attributes object
        // is reused to put alpha back to 1.
        mPopup.setOnDismissListener(() -> {
            attributes.alpha = 1.0f;
            activity.getWindow().setAttributes(attributes);
        });
    }
}
