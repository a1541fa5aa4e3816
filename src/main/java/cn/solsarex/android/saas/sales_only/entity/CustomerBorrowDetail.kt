package cn.solsarex.android.saas.sales_only.entity

class CustomerBorrowDetail {
}
