/*
 * Holds a money account's ids, name and money figures, all as strings, so amounts arrive and leave
 * unparsed and callers do the arithmetic. The no-argument constructor leaves every field null, and
 * the two-argument one sets only the id and the name. Serializable lets it pass between screens.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;

/**
 * A money account (cash, bank, WeChat …). accountTypeId also marks the lists' pseudo entries ("more"
 * for several accounts, "credit" for on credit); price, fee and service_amount are the amount paid
 * into it, its fee rate and the fee.
 */
public class Account implements Serializable {
    private String accountId;
    private String accountTypeId;
    private String name;
    /**
     * A value such as "100.00" is kept exactly as given; nothing in this class parses or rounds
     * it.
     */
    private String price;
    private String fee;
    private String service_amount;
    private String amount;

    public Account() {
    }

    /**
     * accountTypeId, price, fee, service_amount and amount stay null here, so readers of an entry
     * built this way must expect null.
     */
    public Account(String accountId, String name) {
        this.accountId = accountId;
        this.name = name;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountTypeId() {
        return accountTypeId;
    }

    public void setAccountTypeId(String accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getService_amount() {
        return service_amount;
    }

    public void setService_amount(String service_amount) {
        this.service_amount = service_amount;
    }

    public String getAmount() {
        return amount;
    }
}
