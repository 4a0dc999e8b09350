package com.bravirel.jbuddy;

import java.io.IOException;

public interface ConfigSender extends Session {
    public void sendConfigToServer() throws IOException;
}
