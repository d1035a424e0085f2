/*
 * Checks Util's amount text in words and in figures, with whole, fractional, below-one and
 * negative values.
 */
package com.ralsatia.app.tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Amounts as the order screens and receipts show them. */
public class UtilTest {

    @Test
    public void amountsInWords() {
        assertEquals("Un con 00/100 Bolivianos", Util.AmountToLiteral(1));
        assertEquals("Doce con 50/100 Bolivianos", Util.AmountToLiteral(12.5));
        // Below one, no word part is written, and only the cents fraction remains.
        assertEquals("75/100 Bolivianos", Util.AmountToLiteral(0.75));
    }

    @Test
    public void amountsInFigures() {
        // Negative values keep their sign and always show two decimals.
        assertEquals("-0.50", Util.formatDoubleHundred(-0.5));
        assertEquals("-5.00", Util.formatDoubleHundred(-5));
        assertEquals("0.50", Util.formatDoubleHundred(0.5));
    }
}
