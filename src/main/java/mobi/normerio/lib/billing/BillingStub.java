/*
 * Public class in the billing package that declares no members.
 */
package mobi.normerio.lib.billing;

public class BillingStub {
}
