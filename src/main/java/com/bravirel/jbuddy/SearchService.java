package com.bravirel.jbuddy;

import java.io.IOException;

public interface SearchService extends Session {
    public String[] fetchNames(String keyword) throws IOException;
    public void sendRequest(String keyword);
    public boolean checkAccess(String field) throws IOException;
    public Contact[] fetchBuddies(String keyword) throws IOException;
    public boolean isKnown(String other);
}
