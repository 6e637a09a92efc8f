/*
 * Creates a PaymentClient for a provider code. Only GOOGLE, value 1, gives a GooglePaymentClient,
 * which starts connecting at once; any other code returns null.
 */
package com.belvilio.kai.payments;

import android.app.Activity;

public class PaymentClientFactory {

    public static final int GOOGLE = 1;

    public static PaymentClient getPaymentClient(Activity activity,
                                                 OnPaymentClientUpdateListener onPaymentClientUpdateListener,
                                                 int payment) {

        if (payment == GOOGLE) {
            return new GooglePaymentClient(activity, onPaymentClientUpdateListener);
        } else {
            return null;
        }
    }
}
