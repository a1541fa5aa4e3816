/*
 * Shows a list of strings in a plain dialog. A tapped row is reported through OnClickListener, and
 * the dialog then dismisses. onDismiss also calls DismissListener, so the host hears about every
 * close, whether from a row tap or a cancel. It extends the framework android.app.DialogFragment,
 * not the androidx one.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.solsarex.android.saas.sales_only.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends DialogFragment {
    private View returnView;
    private ListView lv_dialog_select;
    private ArrayAdapter<String> adapter;
    public static SelectDialog newInstance(List<String> list){
        SelectDialog selectDialog = new SelectDialog();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        args.putStringArrayList("list", (ArrayList<String>) list);

        selectDialog.setArguments(args);
        return selectDialog;
    }
    private void init(){
        lv_dialog_select = (ListView)returnView.findViewById(R.id.lv_dialog_select);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.widget_dialog_select, container);
        init();
        Bundle bundle = getArguments();
        ArrayList<String> list = bundle.getStringArrayList("list");
        // Each row is inflated from item_lv_dialog_select, and its string is placed in the view
        // with id text1.
        adapter = new ArrayAdapter<String> (getActivity(),
                R.layout.item_lv_dialog_select, R.id.text1 ,list);
        lv_dialog_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position and id come straight from the ListView, so the caller can index its own
                // list with position.
                if(onClickListener != null) onClickListener.onItemClick(parent,view,position,id);
                // Dismisses after the callback, which in turn runs onDismiss and the
                // DismissListener.
                dismiss();
            }
        });
        lv_dialog_select.setAdapter(adapter);
        return returnView;
    }

    private OnClickListener onClickListener;


    public interface OnClickListener{
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public void setOnClickListener(OnClickListener onClickListener){
            this.onClickListener =  onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after the framework finishes its own dismissal and then notifies the
        // DismissListener, if one is set.
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }


    public interface DismissListener{
        public void onDismiss();
    }

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }
}
