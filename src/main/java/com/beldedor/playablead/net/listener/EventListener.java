/*
 * Told, with no detail, that an HttpClient request got no usable answer.
 */
package com.beldedor.playablead.net.listener;

public interface EventListener {

    void onEvent();
}
