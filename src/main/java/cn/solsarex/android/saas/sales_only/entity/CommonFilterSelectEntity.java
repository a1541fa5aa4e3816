/*
 * Holds four nullable strings. The constructors fill id and name, and optionally value, while
 * phone is set only through its setter. The three-argument constructor chains to the two-argument
 * one, so id and name are always assigned in one place.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;

/**
 * A row of a single-choice list: the id it stands for, the name shown and an optional second text
 * (value, phone).
 */
public class CommonFilterSelectEntity implements Serializable {
    private String id;
    private String name;
    private String value;
    private String phone;

    public CommonFilterSelectEntity() {
    }

    public CommonFilterSelectEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * For example, new CommonFilterSelectEntity("1", "Cash", "10") sets three fields and leaves
     * phone null.
     */
    public CommonFilterSelectEntity(String id, String name, String value) {
        this(id, name);
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
