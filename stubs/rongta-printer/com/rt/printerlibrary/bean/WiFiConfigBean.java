package com.rt.printerlibrary.bean;

/** Stand-in for the Rongta printer SDK's Wi-Fi config: printer address and port. */
public class WiFiConfigBean {
    public String ip;
    public int port;

    public WiFiConfigBean(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
