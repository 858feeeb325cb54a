package com.pelsatro.darksaint;

/**
 * The values that the store's billing service answers with.
 */
public class Consts {

    /** The state of an item, as the store reports it. */
    public enum PurchaseState {
        PURCHASED
    }

    /** The store's answer to a request. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED
    }
}
