/*
 * Shows the address choice as three side-by-side ListViews, one tap-to-choose column per level,
 * where AndroidPicker's AddressPicker scrolls wheel views. The stub has no way to preselect a row,
 * so a first show starts at the first row of each level. A tap redraws all three columns through
 * notifyDataSetChanged.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Stand-in for AndroidPicker's AddressPicker: a bottom dialog with a cancel/submit bar and three
 * lists (provinces, the chosen province's cities, the chosen city's counties). Tapping a row
 * chooses it and resets the levels below it to their first row; "确定" hands the chosen province,
 * city and county (null where a level is empty) to the listener and closes the dialog.
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private static final int OTHER_TEXT_COLOR = 0xFF999999;

    private final Activity activity;
    private final List<Province> provinces;
    private int titleTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private int topLineColor = 0xFFDDDDDD;
    private int textColor = Color.BLACK;
    private int dividerColor = 0xFFDDDDDD;
    private OnAddressPickListener listener;
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private Dialog dialog;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces == null ? Collections.<Province>emptyList() : provinces;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public int getSubmitTextColor() {
        return submitTextColor;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public int getTopLineColor() {
        return topLineColor;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    private List<City> cities() {
        if (provinceIndex >= provinces.size()) return Collections.emptyList();
        List<City> list = provinces.get(provinceIndex).getCities();
        return list == null ? Collections.<City>emptyList() : list;
    }

    private List<County> counties() {
        List<City> cities = cities();
        if (cityIndex >= cities.size()) return Collections.emptyList();
        List<County> list = cities.get(cityIndex).getCounties();
        return list == null ? Collections.<County>emptyList() : list;
    }

    private static <T> T at(List<T> list, int index) {
        return index < list.size() ? list.get(index) : null;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text("取消", cancelTextColor, pad);
        TextView title = text("", titleTextColor, pad);
        title.setGravity(Gravity.CENTER);
        TextView submit = text("确定", submitTextColor, pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout lists = new LinearLayout(activity);
        final Level provinceLevel = new Level() {
            List<?> items() { return provinces; }
            int chosen() { return provinceIndex; }
            void choose(int i) { provinceIndex = i; cityIndex = 0; countyIndex = 0; }
        };
        final Level cityLevel = new Level() {
            List<?> items() { return cities(); }
            int chosen() { return cityIndex; }
            void choose(int i) { cityIndex = i; countyIndex = 0; }
        };
        final Level countyLevel = new Level() {
            List<?> items() { return counties(); }
            int chosen() { return countyIndex; }
            void choose(int i) { countyIndex = i; }
        };
        final Level[] levels = {provinceLevel, cityLevel, countyLevel};
        for (final Level level : levels) {
            ListView list = new ListView(activity);
            list.setDivider(new ColorDrawable(dividerColor));
            list.setDividerHeight(Math.max(1, (int) density));
            list.setAdapter(level);
            list.setOnItemClickListener((parent, view, position, id) -> {
                level.choose(position);
                for (Level l : levels) l.notifyDataSetChanged();
            });
            lists.addView(list, new LinearLayout.LayoutParams(0, (int) (240 * density), 1));
        }
        root.addView(lists);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null && provinceIndex < provinces.size()) {
                listener.onAddressPicked(provinces.get(provinceIndex), at(cities(), cityIndex), at(counties(), countyIndex));
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView text(String s, int color, int pad) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** One column: its rows, the chosen row (in textColor) and what choosing a row does. */
    private abstract class Level extends BaseAdapter {
        abstract List<?> items();

        abstract int chosen();

        abstract void choose(int index);

        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public Object getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER);
            tv.setText(String.valueOf(getItem(position)));
            tv.setTextColor(position == chosen() ? textColor : OTHER_TEXT_COLOR);
            return tv;
        }
    }
}
