/*
 * Response entity that adds one integer account status to the fields inherited from
 * EntityResponseObject.
 */
package com.rensalix.yelli.pojo;

public class AccountStatusData extends EntityResponseObject {

    int accountStatus;

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

}
