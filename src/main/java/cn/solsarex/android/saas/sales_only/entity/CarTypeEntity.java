/*
 * Holds a label and a ticked flag that starts false, so a new tag is unticked. The flag's
 * accessors are is_check() and set_check(), not bean-style names.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;

/**
 * A selectable tag of a vehicle (car type, extra requirement or follower choice): its label and
 * whether it is ticked.
 */
public class CarTypeEntity implements Serializable {
    private String label;
    private boolean is_check;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean is_check() {
        return is_check;
    }

    public void set_check(boolean is_check) {
        this.is_check = is_check;
    }
}
