package app.order.json;

import app.barista.async.Resources;

public final class PaymentMethodSwitchMap {
    /**
     * Indexed by ordinal: Octopus 1, CreditCard 2. Any other method reads 0.
     */
    public static final int[] paymentMethodMap = new int[Resources.PaymentMethod.values().length];

    static {
        paymentMethodMap[Resources.PaymentMethod.Octopus.ordinal()] = 1;
        paymentMethodMap[Resources.PaymentMethod.CreditCard.ordinal()] = 2;
    }
}
