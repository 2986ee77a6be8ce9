/*
 * Maps Payment ordinals to case numbers, Octopus to 1 and CreditCard to 2; any other constant
 * reads 0.
 */
package app.order.json;

import app.barista.async.Resources;

public final class PaymentMethodSwitchMap {
    public static final int[] paymentMethodMap = new int[Resources.Payment.values().length];

    static {
        paymentMethodMap[Resources.Payment.Octopus.ordinal()] = 1;
        paymentMethodMap[Resources.Payment.CreditCard.ordinal()] = 2;
    }
}
