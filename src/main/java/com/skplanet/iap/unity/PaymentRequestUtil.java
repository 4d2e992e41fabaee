package com.skplanet.iap.unity;

/**
 * Counterpart of CommandRequestUtil for payments. A payment needs no query of its own, since
 * IapManager hands its arguments to the plugin as they are.
 */
public class PaymentRequestUtil {
}
