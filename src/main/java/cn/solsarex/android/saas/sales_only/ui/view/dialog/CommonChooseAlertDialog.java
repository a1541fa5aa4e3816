/*
 * Builds a confirm/cancel prompt from a layout and shows it as an overlay window, not tied to an
 * activity. The constructor does all the setup at once: it inflates the view, gives it to the
 * builder, wires the buttons in init, sets the message and creates the AlertDialog. show_ then
 * displays that same instance. All three buttons close the dialog, and only confirm calls the
 * listener before closing.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;

public class CommonChooseAlertDialog extends AlertDialog.Builder {
    private String message;
    private View returnView;
    private ImageView iv_dismiss;
    private TextView tv_message;
    private TextView tv_comfirm;
    private TextView tv_cancel;
    private PositiveListener positiveListener;
    private AlertDialog dialog;

    private void init() {
        iv_dismiss = returnView.findViewById(R.id.iv_dismiss);
        tv_message = returnView.findViewById(R.id.tv_message);
        tv_comfirm = returnView.findViewById(R.id.tv_confirm);
        tv_cancel = returnView.findViewById(R.id.tv_cancel);
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveListener != null) {
                    positiveListener.OnClick();;
                }
                dialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    public CommonChooseAlertDialog(Context context, String message) {
        super(context);
        this.message = message;
        // The layout is inflated with a null root because the builder, not a parent view, takes
        // ownership of it through setView.
        returnView = LayoutInflater.from(context).inflate(R.layout.dialog_common_choose, null);
        setView(returnView);
        // init must run after inflation because it looks views up in returnView. Its click
        // handlers read the dialog field only when clicked, so the field being null until create
        // below causes no problem.
        init();
        tv_message.setText(message);
        dialog = create();
        // From API 26 (O), app overlays must use TYPE_APPLICATION_OVERLAY; older releases take
        // TYPE_SYSTEM_ALERT. Either type needs the SYSTEM_ALERT_WINDOW permission to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public void show_() {
        dialog.show();
    }

    public interface PositiveListener {
        void OnClick();
    }
    /**
     * The listener is read when confirm is clicked, so it can be set after construction, before or
     * after show_.
     */
    public void setRightListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
