/*
 * Offers four tappable product type options and returns the chosen one to the caller as a string
 * extra named "type". startActivity opens it for a result under
 * Constant.REQUEST_CODE_PRODUCT_TYPE. onCreate sets the layout and binds the four TextViews, and
 * onDestroy releases that binding. Any click sets RESULT_OK and finishes at once, so the screen
 * never stays open after a choice.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.solsarex.android.common.ui.activity.ToolbarActivity;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;

public class ProductTypeSelectActivity extends ToolbarActivity {

    @BindView(R.id.tv_type_0)
    TextView tv_type_0;
    @BindView(R.id.tv_type_1)
    TextView tv_type_1;
    @BindView(R.id.tv_type_2)
    TextView tv_type_2;
    @BindView(R.id.tv_type_3)
    TextView tv_type_3;

    private Unbinder unbinder;

    public static void startActivity(Activity activity) {

        Intent intent = new Intent(activity, ProductTypeSelectActivity.class);
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_PRODUCT_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_type);
        // Binding must follow setContentView so the four views exist when ButterKnife looks them
        // up.
        unbinder = ButterKnife.bind(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_type_0, R.id.tv_type_1, R.id.tv_type_2, R.id.tv_type_3})
    public void onClick(View view) {

        Intent resultIntent = new Intent();

        // Each id maps to one fixed label string. The switch has no default, so a view outside
        // these four would still return RESULT_OK but with no "type" extra.
        switch (view.getId()) {
            case R.id.tv_type_0:
                resultIntent.putExtra("type", "全部");
                break;
            case R.id.tv_type_1:
                resultIntent.putExtra("type", "自营非批");
                break;
            case R.id.tv_type_2:
                resultIntent.putExtra("type", "自营批");
                break;
            case R.id.tv_type_3:
                resultIntent.putExtra("type", "代卖");
                break;
        }

        setResult(RESULT_OK, resultIntent);
        finish();
    }

}
