/*
 * Read-only holder for the server's verification answer: a status flag, the order status text and
 * a message.
 */
package com.poly.book.bean;

/**
 * The server's answer to a subscription verification.
 */
public class IapResult {
    private boolean status;
    private String order_status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getMessage() {
        return message;
    }
}
