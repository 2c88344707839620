/*
 * Receives the answer of a request; HttpClient passes the body as a String.
 */
package com.beldedor.playablead.net.listener;

public interface DataListener {

    void onData(Object data);
}
