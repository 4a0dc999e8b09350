package com.bravirel.jbuddy.session;

import com.bravirel.logging.ResultMap;

public interface TransferListener {

    void onAccepted(ResultMap result);
    void onDeclined(ResultMap result);
    void onCompleted(ResultMap result);
    void onFailed(ResultMap result);

}
