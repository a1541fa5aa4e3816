/*
 * Lets the user pick a return reason and add a free-text description, then returns the choice to
 * the calling activity. start() puts any current ReturnReason into the intent and opens the screen
 * for a result. onCreate fetches the reason list from the server and restores the old description.
 * showReturnReasonList then builds one radio button per reason and checks the one matching the
 * passed reason. Pressing confirm copies the description into the checked reason and sends it back
 * under the same extra key.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ReturnReason
import cn.solsarex.android.saas.sales_only.service.SalesReturnOrderService
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_return_reason.*

class ReturnReasonActivity : ToolbarActivity(), View.OnClickListener {


    // Reason handed in by the caller, or null; getDefCheckIndex compares against it once the list
    // arrives to decide which button starts checked.
    private var returnReason: ReturnReason? = null


    companion object {
        /**
         * context is cast to Activity because the result comes back through startActivityForResult
         * with Constant.REQUEST_CODE_REUTURN; any other Context type throws ClassCastException.
         */
        fun start(context: Context,returnReason: ReturnReason?) {
            val intent = Intent(context, ReturnReasonActivity::class.java)
            intent.putExtra("intent_reason", returnReason)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_REUTURN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_reason)
        setToolbarTitle("退货原因")
        //请求原因列表
        SalesReturnOrderService.getReturnReasonList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object:HttpObserver<ArrayList<ReturnReason>>(){
                    override fun onSucceed(t: ArrayList<ReturnReason>?) {
                        showReturnReasonList(t!!)
                    }
                }
        )
        et_desc.filters = arrayOf<InputFilter>(EmojiInputFilter())
        btn_confirm.setOnClickListener(this)
        returnReason = intent.getSerializableExtra("intent_reason") as ReturnReason?
        if(returnReason!=null){
            et_desc.setText(returnReason?.desc)
        }
    }

    private fun showReturnReasonList(reasonList: ArrayList<ReturnReason>) {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,UiUtils.dp2px(48f))
        for(reason in reasonList){
           var radioButton = LayoutInflater.from(this).inflate(R.layout.radio_button,null) as RadioButton
            // Each button carries the reason's id as its view id and the whole ReturnReason as its
            // tag, which onClick reads back.
            radioButton.id = reason.reasonId.toInt()
            radioButton.text = reason.content
            radioButton.tag = reason
            radio_group.addView(radioButton,params)
        }
        if(radio_group.childCount>0){
            var defCheckButton = radio_group.getChildAt(getDefCheckIndex(reasonList)) as RadioButton
            defCheckButton.isChecked = true

        }

    }

    // Returns the list position whose reasonId equals the passed reason's, else 0; e.g. ids [3, 5,
    // 8] with an incoming id 5 gives 1, and no incoming reason gives 0.
    private fun getDefCheckIndex(reasonList: ArrayList<ReturnReason>): Int {
        reasonList.forEachIndexed { index, any ->
            if(returnReason!=null){
                if(any.reasonId==returnReason?.reasonId){
                    return index
                }
            }

        }
      return 0
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_confirm -> {
                // If no button is checked, checkedRadioButtonId is -1, the lookup yields no
                // RadioButton and the click does nothing.
                var rg = radio_group.findViewById<View>(radio_group.checkedRadioButtonId) as? RadioButton ?: return
                var reason = rg.tag as ReturnReason
                reason.desc = et_desc.text.toString()
                var intent = Intent()
                intent.putExtra("intent_reason",reason)
                this.setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }
}
