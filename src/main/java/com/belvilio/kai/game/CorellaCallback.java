/*
 * Two callbacks: one takes a CorellaResultBean with its CorellaResult type, the other a
 * CorellaError.
 */
package com.belvilio.kai.game;

import com.belvilio.kai.corella.models.CorellaError;
import com.belvilio.kai.corella.models.CorellaResult;
import com.belvilio.kai.corella.models.CorellaResultBean;

public interface CorellaCallback {
    void onCorellaResult(CorellaResultBean result, CorellaResult type);

    void onCorellaError(CorellaError error);
}
