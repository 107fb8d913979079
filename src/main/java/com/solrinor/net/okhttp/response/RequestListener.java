package com.solrinor.net.okhttp.response;

/** The outcome of a request to the server. */
public interface RequestListener {
    /** The server answered: its whole reply, its code and its info. */
    void requestSuccess(String key, String json, String code, Object data);

    /** No answer, or a status that is not 2xx (code -1 when there was no answer). */
    void requestFail(String key, String url, int code, String msg);
}
