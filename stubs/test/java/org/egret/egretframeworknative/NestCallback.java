package org.egret.egretframeworknative;

/**
 * Stand-in for the host's Nest callback object: keeps the JSON text that it was given and prints it.
 */
public class NestCallback {
    public String result;

    public void onCallback(String json) {
        result = json;
        System.out.println("nest callback <- " + json);
    }
}
