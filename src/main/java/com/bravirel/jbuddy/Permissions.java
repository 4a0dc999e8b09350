package com.bravirel.jbuddy;

import java.io.IOException;

public interface Permissions extends Session {
    public boolean isAuthorized();
    public boolean requestChange(boolean forced);
    public boolean checkOnline(String item);
    public void refresh() throws IOException;
    public void setFlags(boolean forced0, boolean forced1);
    public boolean isConnected();
    public String getUserId();
}
