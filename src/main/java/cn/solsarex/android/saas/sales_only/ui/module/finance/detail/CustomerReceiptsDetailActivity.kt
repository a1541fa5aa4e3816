package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

/**
 * The receipt detail screen under its older name (the pay screens and the presenter open it after
 * a receipt is made or revoked); it is CustomerReceiptsDetailNewActivity.
 */
typealias CustomerReceiptsDetailActivity = CustomerReceiptsDetailNewActivity
