/*
 * Single-method callback interface; implementers receive onReady with no arguments.
 */
package com.branezo.listeners;

public interface Listener {
    public void onReady();
}
