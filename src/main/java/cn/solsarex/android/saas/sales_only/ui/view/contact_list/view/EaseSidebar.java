/*
 * Draws 27 index labels in equal horizontal bands down the view. On touch down or move, it maps
 * the touch height to a band and selects the first group whose english field equals that label.
 * The list and its groups arrive through setListView; until then, touches are consumed but scroll
 * nothing.
 */
package cn.solsarex.android.saas.sales_only.ui.view.contact_list.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity.ContactGroup;

import java.util.List;

/**
 * The letter index beside EaseContactList: A to Z and "#" drawn top to bottom. Touching or
 * dragging over a letter scrolls the list to the group with that letter, if there is one.
 */
public class EaseSidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ExpandableListView listView;
    private List<ContactGroup> groups;

    public EaseSidebar(Context context) {
        this(context, null);
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#6B7280"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** groups is read at touch time, so later changes to the same list are followed. */
    public void setListView(ExpandableListView listView, List<ContactGroup> groups) {
        this.listView = listView;
        this.groups = groups;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // Subtracting the mean of ascent and descent shifts the baseline so that each label's
            // glyphs sit centred in its band of height/27.
            canvas.drawText(LETTERS[i], x, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // With height 540, a y of 100 gives 100/540*27 = 5, the label F; a small overshoot
            // above the top truncates to 0 and still selects A.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            if (index >= 0 && index < LETTERS.length) {
                scrollTo(LETTERS[index]);
            }
            // Returning true on down is what lets the view receive the move events that follow.
            return true;
        }
        // Up is consumed as well; cancel and any other action go to the default handling.
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }

    private void scrollTo(String letter) {
        if (listView == null || groups == null) return;
        for (int i = 0; i < groups.size(); i++) {
            // A label that matches no group leaves the list where it is.
            if (letter.equals(groups.get(i).english)) {
                listView.setSelectedGroup(i);
                return;
            }
        }
    }
}
