package cn.solsarex.android.saas.sales_only.event;

/**
 * Carries one boolean result, set in the constructor and read from a public field.
 */
public class DesignatesSuccessEvent {
	public boolean success;

	public DesignatesSuccessEvent(boolean success) {
		this.success = success;
	}
}
