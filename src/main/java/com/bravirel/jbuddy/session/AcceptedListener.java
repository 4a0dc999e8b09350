package com.bravirel.jbuddy.session;

import com.bravirel.logging.ResultMap;

public class AcceptedListener implements TransferListener {
    
    public void onAccepted(ResultMap result) {}

    public void onDeclined(ResultMap result) {}

    public void onCompleted(ResultMap result) {}

    public void onFailed(ResultMap result) {}
}
