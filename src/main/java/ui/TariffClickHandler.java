/*
 * A plain holder for three final values that a tariff row passes to its click handler. It has no
 * behaviour of its own, and adapter and tariff are untyped, so whoever reads them must cast them
 * to the types its kind implies.
 */
package ui;

/**
 * What a tariff row's click needs: the row's adapter (a TariffAdapter, which knows the screen) and
 * the row's tariff. TariffAdapter makes one per row (kind 3), and the ItemClickListener default
 * branch reads it to select the tariff.
 */
public final class TariffClickHandler {
    public final Object adapter;
    public final int kind;
    public final Object tariff;

    public TariffClickHandler(Object adapter, int kind, Object tariff) {
        this.adapter = adapter;
        this.kind = kind;
        this.tariff = tariff;
    }
}
