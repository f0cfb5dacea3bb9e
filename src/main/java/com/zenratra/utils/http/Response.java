package com.zenratra.utils.http;

/**
 * An HTTP answer: status code, message and body bytes.
 */
public class Response {
    public int responseCode;
    public String responseMessage;
    public byte[] responseContent = new byte[0];
}
