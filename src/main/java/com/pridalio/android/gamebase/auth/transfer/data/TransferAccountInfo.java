package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A transfer account: the id and password another device logs in with to take over the member,
 * and the conditions of its use.
 */
public class TransferAccountInfo extends ValueObject {
    private Account account;
    private Condition condition;

    public static final class Account {
        private String id;
        private String password;

        public String getId() {
            return id;
        }

        public String getPassword() {
            return password;
        }
    }

    public static final class Condition {
        private String transferAccountType;
        private String expirationType;
        private long expirationDate;

        public String getTransferAccountType() {
            return transferAccountType;
        }

        public String getExpirationType() {
            return expirationType;
        }

        public long getExpirationDate() {
            return expirationDate;
        }
    }

    public Account getAccount() {
        return account;
    }

    public Condition getCondition() {
        return condition;
    }
}
