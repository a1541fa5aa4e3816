package com.rt.printerlibrary.factory.connect;

import android.text.TextUtils;

import com.rt.printerlibrary.bean.WiFiConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.exception.SdkException;

/** Stand-in for the Rongta printer SDK's factory of Wi-Fi links; a link opens when its config has an address and a valid port. */
public class WiFiFactory extends PIFactory {
    @Override
    public PrinterInterface create() {
        return new PrinterInterface<WiFiConfigBean>() {
            private WiFiConfigBean config;

            @Override
            public void setConfigObject(WiFiConfigBean configObject) {
                config = configObject;
            }

            @Override
            public WiFiConfigBean getConfigObject() {
                return config;
            }

            @Override
            public void open(WiFiConfigBean configObject) throws SdkException {
                // Checks the address and port but opens no socket, unlike the SDK, which connects
                // to the printer over the network.
                if (configObject == null || TextUtils.isEmpty(configObject.ip)
                        || configObject.port <= 0 || configObject.port > 65535) {
                    throw new SdkException("no Wi-Fi printer address");
                }
                config = configObject;
            }
        };
    }
}
