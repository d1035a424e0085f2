/*
 * Groups stateless static helpers. They word Boliviano amounts in Spanish, format and round
 * numbers, work out ICE tax totals for an order line, toggle the keyboard, check connectivity,
 * apply the theme, and read dates, prefs and comma- or dot-decimal text. They also pad strings and
 * make a random five-character code. AmountToLiteral builds on numberToLiteral and
 * formatDoubleLiteral, calculateICE on Redondear, round and hasDecimal, and padCenter on padLeft
 * and padRight; the other helpers stand alone.
 */
package com.ralsatia.app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Toolbar;

import androidx.annotation.NonNull;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.sale.OrderDetail;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class Util {

    /**
     * Castea el precio ingresado por el usuario a la respectiva palabra en español al valor
     * @param pAmount double - precio ingresado
     * @return String - precio en palabras
     */
    public static String AmountToLiteral(double pAmount) {
        // Example: 12.5 gives "Doce con 50/100 Bolivianos", 1 gives "Un con 00/100 Bolivianos"
        // and 0.75 gives "75/100 Bolivianos". Zero or negative amounts return "".
        String literal;

        //Binding the specific values for analysis
        java.math.BigDecimal Amount;
        java.math.BigDecimal Decimal;
        int integerKing = 1;
        literal = "";

        if (pAmount > 0) {
            // Built from the decimal text rather than the double, so 12.1 gives a remainder of
            // exactly 0.1 and 10 cents, not 0.0999… and 9.
            Amount = new java.math.BigDecimal(String.valueOf(pAmount));
            if (pAmount >= integerKing) {
                // numberToLiteral uses only the integer part.
                literal = numberToLiteral(pAmount);
                //Take the decimal value
                Decimal = Amount.remainder(java.math.BigDecimal.ONE);

                //If it has decimals, add on
                if (Decimal.doubleValue() > 0) {
                    int TwoDecimals = 100;

                    //centavos
                    Decimal = Decimal.multiply(new java.math.BigDecimal(TwoDecimals));
                    // Capitalises the first letter, turning "doce" into "Doce".
                    literal = literal.substring(0, 1).toUpperCase(Locale.getDefault()) + literal.substring(1);
                    // intValue truncates past two decimals, so 12.345 gives 34 cents;
                    // formatDoubleLiteral pads 5 to "05".
                    literal = literal + " con " + formatDoubleLiteral(Decimal.intValue()) + "/100 Bolivianos";
                } else {
                    if (literal.substring(0, 1).toUpperCase(Locale.getDefault()).equals("0"))
                        literal = "0";
                    else {
                        literal = literal.substring(0, 1).toUpperCase(Locale.getDefault()) + literal.substring(1);
                        literal = literal + " con 00/100 Bolivianos";
                    }
                }
            }
            else {
                //Take the decimal value
                Decimal = Amount.remainder(java.math.BigDecimal.ONE);

                //centavos
                int TwoDecimals = 100;
                Decimal = Decimal.multiply(new java.math.BigDecimal(TwoDecimals));
                // Amounts below 1 get no words, only the cents fraction.
                literal = formatDoubleLiteral(Decimal.intValue()) + "/100 Bolivianos";
            }
        }

        return literal;
    }

    // Works through an int cast, so num times 10^decimales must fit in an int. Example:
    // Redondear(-1.25, 1) takes -12.5, subtracts 0.5 to get -13, and divides back to -1.3.
    public static Double Redondear(double num, int decimales) {
        double signo = (num >= 0 ? 0.5 : -0.5);
        // se trunca tras sumar medio, redondeando lejos del cero
        return (int) ((num * Math.pow(10, decimales)) + signo) / Math.pow(10, decimales);
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "SuspiciousNameCombination"})
    public static void calculateICE(OrderDetail orderDetail, Double ICE, Double fatherICE, Double ICEProduct, boolean discountICE) {
        // Unboxing means fatherICE, ICE and ICEProduct must not be null.
        double fatherImpuesto = fatherICE;
        double tmp;
        // The fractional path runs only when the product has a positive equivalence and the
        // quantity has a fractional part.
        if (orderDetail.getEquivalence() > 0 && hasDecimal(Double.valueOf(orderDetail.getQuantity()))) {
            //Variables para el calculo del descuento
            double impuesto_antes = Redondear((orderDetail.getQuantity() * 10 / orderDetail.getEquivalence()) * orderDetail.getUnitPrice(), 3);
            double impuesto_medicamento_antes = Redondear((orderDetail.getQuantity() * 10 / orderDetail.getEquivalence()) * ICE, 3);
            double impuesto_prima_antes = Redondear((orderDetail.getQuantity() * 10 / orderDetail.getEquivalence()) * orderDetail.getUnitPrice(), 2);
            double impuesto_prima_despues = Redondear((orderDetail.getQuantity() * 10 / orderDetail.getEquivalence()) * ICE, 2);
            double impuesto_prima_despues_producto = Redondear((orderDetail.getQuantity() * 10 / orderDetail.getEquivalence()) * ICEProduct, 2);
            orderDetail.setICE(Redondear(impuesto_prima_despues, 2));
            orderDetail.setSubTotal(Redondear(orderDetail.getQuantity() * orderDetail.getUnitPrice(), 2));
            tmp = impuesto_prima_antes + impuesto_prima_despues + impuesto_prima_despues_producto;
            fatherImpuesto = impuesto_antes + impuesto_medicamento_antes + impuesto_prima_despues_producto;
            // The product terms cancel, so the total equals impuesto_antes +
            // impuesto_medicamento_antes - impuesto_prima_despues, rounded to 2 decimals. This
            // branch leaves ICEProduct unchanged.
            orderDetail.setTotal(Redondear(impuesto_prima_antes - (tmp - fatherImpuesto), 2));
        } else {
            // Example: quantity 2, price 1.5, ICE 0.25 and ICEProduct 0.1 give ICE 0.5, ICEProduct
            // 0.2, subtotal 3.0 and total 3.7. The total adds the unrounded price product to the
            // already rounded taxes.
            double finalICE = round(orderDetail.getQuantity() * ICE, 2);
            double finalICEProduct = round(orderDetail.getQuantity() * ICEProduct, 2);
            orderDetail.setICE(finalICE);
            orderDetail.setICEProduct(finalICEProduct);
            orderDetail.setSubTotal(round(orderDetail.getQuantity() * orderDetail.getUnitPrice(), 2));
            tmp = orderDetail.getQuantity() * orderDetail.getUnitPrice() + orderDetail.getICE() + orderDetail.getICEProduct();
            orderDetail.setTotal(round(tmp, 2));
        }
    }

    public static void closeKeyboard(Context context) {
        //Cierra teclado
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    public static String formatDouble(double d) {
        boolean negative = false;
        if (d < 0) {
            negative = true;
            d = d * -1;
        }
        // Fixed symbols keep "." and "," whatever the device locale, so 1234.5 gives "1,234.50".
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        NumberFormat formatter = new DecimalFormat("###,###.00", symbols);

        // The ".00" pattern drops the leading zero below 1, so 0.5 formats as ".50" and the prefix
        // makes "0.50". The sign is stripped first so the zero goes after it, giving "-0.50". The
        // rounded value decides, so 0.999 shows as "1.00".
        String result = formatter.format(Math.round(d * 100) / 100d);
        if (Math.round(d * 100) < 100) {
            result = "0" + result;
        }
        if (negative) {
            return "-" + result;

        }
        return result;
    }

    public static String formatDoubleHundred(double d) {
        // Unlike formatDouble, this uses the default locale's separators.
        NumberFormat formatter = new DecimalFormat("###,###.00");
        String result = formatter.format(Math.round(d * 100) / 100d);
        // The zero goes after the sign, so -0.5 gives "-0.50"; the rounded value decides.
        if (Math.abs(Math.round(d * 100)) < 100) {
            result = result.startsWith("-") ? "-0" + result.substring(1) : "0" + result;
        }
        return result;
    }

    // Pads to at least two digits, so 5 gives "05" and 50 gives "50"; AmountToLiteral uses it for
    // cents.
    public static String formatDoubleLiteral(int d) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        NumberFormat formatter = new DecimalFormat("00.##", symbols);
        return formatter.format(d);
    }

    public static String formatLatinDate(Date date) {
        // Uses the default locale and time zone, so 24-hour time such as 31/12/2023 23:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(date);
    }

    public static String generateCancellationCode() {
        String result = "";
        Random random = new Random();
        char[] colection = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
                'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
                '4', '5', '6', '7', '8', '9'};
        // Runs five times. j falls in 1..36 and j - 1 indexes the 36 letters and digits with equal
        // chance.
        for (int i = 0; i <= 4; i++) {
            int j = random.nextInt(36) + 1;
            result = result + String.valueOf(colection[j - 1]);
        }
        return result;
    }

    public static long getClientType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE);
        // Reads "userType" from the "ralsatiaApp" prefs, falling back to the normal client type
        // when unset.
        return sharedPreferences.getLong("userType", Enumerators.ClientType.normal);
    }

    /**
     * Return the date from the DatePicker
     *
     * @param datePicker <DatePicker>
     * @return Date
     */
    public static Date getDateFromDatePicket(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so they pass straight through. The
        // time of day stays that of the call.
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    // Returns the digits after the first "." or ",", read as an int. So "1,25" gives 25 and "1.05"
    // gives 5, while "3", ".5", null or "" give 0. "1." throws NumberFormatException.
    public static int getDecimal(String value) {
        int result = 0;
        if (value != null) {
            if (!value.isEmpty()) {
                value = value.replace(",", ".");
                int pos = value.indexOf(".");
                String decimals = "0";
                if (pos > 0) {
                    decimals = value.substring(pos + 1);
                }


                result = Integer.parseInt(decimals);


            }
        }
        return result;
    }

    public static double getValue(String value) {
        double result = 0;
        if (value != null) {
            if (!value.isEmpty()) {
                value = value.replace(",", ".");
                // Commas become dots, so "2,5" parses as 2.5; "1,234.5" becomes "1.234.5" and
                // throws NumberFormatException.
                result = Double.parseDouble(value);
            }
        }
        return result;
    }

    public static boolean hasDecimal(Double val) {
        // Java's % keeps the sign, so -1.5 % 1 is -0.5 and negative fractions return false.
        return (val % 1) > 0;
    }

    public static boolean isConnected(Context context) {
        // Wi-Fi is checked first, and mobile data only if Wi-Fi is not connected.
        if (isConnectedToWifi(context)) {
            return true;
        }
        return isConnectedToMobile(context);
    }

    public static boolean isConnectedToMobile(Context context) {
        ConnectivityManager CurrentNetworkManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = null;
        if (CurrentNetworkManager != null) {
            mobileInfo = CurrentNetworkManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        if (mobileInfo != null) {
            return mobileInfo.isConnected();
        }
        return false;
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager CurrentNetworkManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (CurrentNetworkManager != null) {
            info = CurrentNetworkManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }

    public static void loadTheme(@NonNull Context context) {
        // Only views inflated after this call use the theme.
        context.setTheme(R.style.AppTheme);
    }

    public static void loadTheme(@NonNull Context context, Toolbar toolBar) {
        // The toolbar must have a background; 255 makes it fully opaque before the theme is
        // applied.
        toolBar.getBackground().setAlpha(255);
        loadTheme(context);
    }

    private static String numberToLiteral(double pNumber) {
        StringBuilder strLiteral = new StringBuilder();
        int integerKing = 1;
        int TenKing = 10;
        int HundredKing = 100;
        int ThousandKing = 1000;
        int MillionKing = 1000000;

        String[] Units = {"un", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve", "diez", "once", "doce", "trece", "catorce", "quince"};
        String[] Tens = {"dieci", "veint", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta", "ochenta", "noventa"};
        String[] Hundreds = {"ciento ", "doscientos ", "trescientos ", "cuatrocientos ", "quinientos ", "seiscientos ", "setecientos ", "ochocientos ", "novecientos "};
        String[] Thousands = {" mil ", " millones "};

        // The cast drops the fraction and limits the input to the int range.
        long number = (int) pNumber;
        long decimal;

        // Takes the largest part off each pass. For 1500, the thousands step adds "un  mil " and
        // leaves 500, then the hundreds step adds "quinientos ". Counts of millions or thousands
        // above one are worded by recursion.
        while (!(number <= 0))
        {
            //Literaliza los millones
            if (number >= MillionKing) {
                decimal = number / MillionKing;
                number = number % MillionKing;

                if (decimal == integerKing) {
                    strLiteral.append("un millon ");
                } else {
                    strLiteral.append(numberToLiteral(decimal)).append(Thousands[1]);
                }
            } else {
                if (number >= ThousandKing) {
                    decimal = number / ThousandKing;
                    number = number % ThousandKing;

                    if (decimal == integerKing) {
                        strLiteral.append("un ").append(Thousands[0]);
                    } else {
                        strLiteral.append(numberToLiteral(decimal)).append(Thousands[0]);
                    }
                } else if (number >= HundredKing) {
                    decimal = number / HundredKing;
                    number = number % HundredKing;

                    // Exactly 100 is "cien", while 101 takes "ciento " and then "un".
                    if (decimal == integerKing && number == 0) {
                        strLiteral.append("cien");
                    } else {
                        strLiteral.append(Hundreds[(int) decimal - 1]);
                    }
                } else {
                    /*Literaliza los resultados entre el 0 y el 99 (como se muestra en la verificación del bucle
                     * el 100 siguiente es un centena y si es igual a mil, igual un millar.
                     * si el numero es menor o igual al 15, existe un nombre para el mismo 'es un nombre unico'
                     */
                    if (number <= 15) {
                        // Units begins at "un", so index number - 1 holds the word for 1 to 15.
                        strLiteral.append(Units[(int) number - 1]);
                        number = 0;
                    } else {
                        String conector = "";

                        // Covers 20 to 29: 20 becomes "veint"+"e", and 21 becomes "veint"+"i"
                        // followed by "un" on the next pass.
                        if (number < (20 + (integerKing * TenKing)) && number >= (10 + (integerKing * TenKing))) {
                            if (number % TenKing == 0) {
                                conector = "e";
                            } else {
                                conector = "i";
                            }
                        } else {
                            //si es mayor al 30, y no es un multiplo de 10, concatena un y a las decenas (ej: 31 = treinta y uno, 51 = cincuenta y uno,pero 40 = cuarenta)
                            if (number % TenKing == 0 || number <= 30) {
                                conector = "";
                            } else {
                                conector = " y ";
                            }
                        }

                        //convierte a decena el literal (pe 20 = veinte)
                        decimal = number / TenKing;
                        number = number % TenKing; //aiuda a la verificación

                        //(considerar el array se inicia en 0)
                        strLiteral.append(Tens[((int) decimal - 1)]).append(conector);
                    }
                }
            }
        }

        return String.valueOf(strLiteral);
    }

    public static String padCenter(String str, int size) {
        // padCenter("ab", 6) left-pads to 4 as "  ab", then right-pads to "  ab  ". Strings longer
        // than size come back unchanged.
        return padRight(padLeft(str, (size / 2) + (str.length() / 2)), size);
    }

    public static String padLeft(String str, int size) {
        return String.format("%1$" + size + "s", str);
    }

    /**
     * String utility functions
     */
    public static String padRight(String str, int size) {
        return String.format("%1$-" + size + "s", str);
    }

    public static double round(double value, int places) {
        double p = Math.pow(10, places);
        // Math.round breaks ties toward positive infinity, so round(-2.5, 0) gives -2, where
        // Redondear(-2.5, 0) gives -3.
        return Math.round(value * p) / p;
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


}
