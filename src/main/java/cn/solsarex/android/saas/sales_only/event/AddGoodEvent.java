/*
 * Carries no data, so a receiver can tell it apart only by its type.
 */
package cn.solsarex.android.saas.sales_only.event;

public class AddGoodEvent {

}
