/*
 * A class with no members, so only its type can carry meaning.
 */
package cn.solsarex.android.saas.sales_only.event

class CustomerChange
