/*
 * Stand-in for the TalkingData account type.
 */
package com.tendcloud.tenddata;

public class TDAccount {
    public enum AccountType {
        ANONYMOUS
    }
}
