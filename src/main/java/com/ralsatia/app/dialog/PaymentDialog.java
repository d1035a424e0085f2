/*
 * Splits an order total across the payment methods a user ticks in a dialog and hands the result
 * to a caller-supplied OnConfirm callback. Callers set the total, shipping, order details and
 * callback before the dialog is shown. Each checkbox change first re-applies the enable and
 * visibility rules in renderPaymentConditions and then reruns splitPayment, which rebuilds the
 * shared payments map from scratch. A gift card code typed across three fields is looked up by
 * loadGiftCard, which stores the card in giftCard and reruns the split. Confirming recomputes the
 * split once more and, only if the total is fully covered, sends the list built by
 * buildReturnObject.
 */
package com.ralsatia.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.base.GiftCard;
import com.ralsatia.app.model.entity.base.PaymentType;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import java8.util.stream.StreamSupport;

public class PaymentDialog extends AppCompatDialog {
    @BindView(R.id.giftCard1)
    public EditText       giftCard1;

    @BindView(R.id.yes)
    public Button         yesButton;

    @BindView(R.id.cashCheck)
    public CheckBox       cashCheck;

    @BindView(R.id.creditCheck)
    public CheckBox       creditCheck;


    @BindView(R.id.giftCard2)
    public EditText       giftCard2;

    @BindView(R.id.giftCard3)
    public EditText       giftCard3;

    @BindView(R.id.errorGiftCard)
    public TextView       errorGiftCard;

    @BindView(R.id.retryGiftCard)
    public TextView       retryGiftCard;

    @BindView(R.id.balanceGiftCard)
    public TextView       balanceGiftCard;

    @BindView(R.id.noFoundsGiftCard)
    public TextView       noFoundsGiftCard;

    @BindView(R.id.giftCardCheck)
    public CheckBox       giftCardCheck;

    @BindView(R.id.khipuCheck)
    public CheckBox       khipuCheck;

    @BindView(R.id.total)
    public TextView       totalLabel;


    @BindView(R.id.cashPayment)
    public TextView       cashPayment;

    @BindView(R.id.creditPayment)
    public TextView       creditPayment;

    @BindView(R.id.giftCardPayment)
    public TextView       giftCardPayment;

    @BindView(R.id.khipuPayment)
    public TextView       khipuPayment;

    @BindView(R.id.qrRalsatiaPayment)
    public TextView       qrRalsatiaPayment;

    @BindView(R.id.qrRalsatiaCheck)
    public CheckBox       qrRalsatiaCheck;

    private Context       context;

    /**
     * Card returned by the last successful lookup; null before any lookup, after a failed one, or
     * after the gift card box is unticked, and splitPayment skips the gift card step whenever it
     * is null.
     */
    private GiftCard      giftCard;

    /**
     * Unboxed in splitPayment, so it must be set before the dialog is shown or a
     * NullPointerException is thrown.
     */
    private Double        total;

    /**
     * Added to the gift-card-eligible amount in splitPayment and unboxed there, so it must be
     * non-null whenever a gift card is applied.
     */
    private Double        shipping;

    /**
     * Called from the confirm button without a null check, so setOnConfirm must be called before
     * the user confirms.
     */
    private OnConfirm     onConfirm;

    /**
     * Order lines whose totals decide how much of the order a gift card may cover.
     */
    private List<OrderDetail> details = new ArrayList<>();

    private TextWatcher       textWatcherGiftCard;

    private TextWatcher       textwatcherEditBox;

    /**
     * Amount assigned to each payment type id, rebuilt by splitPayment on every call and read by
     * buildReturnObject.
     */
    HashMap<Long, Double>       payments = new HashMap<>();

    public void setDetails( List<OrderDetail> details ) {
        this.details = details;
    }

    public PaymentDialog( Context context ) {
        super( context );
        this.context = context;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        this.setContentView( R.layout.dialog_payment );
        // Views must be bound before any listener below or splitPayment touches them.
        ButterKnife.bind( this );

        totalLabel.setText( Util.formatDouble( total ) );

        findViewById( R.id.cancel ).setOnClickListener( ( view ) -> {
           dismiss();
        } );

        // Connectivity is checked first, then splitPayment is rerun so the map reflects the
        // current boxes before buildReturnObject reads it.
        findViewById( R.id.yes ).setOnClickListener( ( view ) -> {
            if (!Util.isConnected( this.context )){
                ErrorMessageDialog.show( ( Activity ) context, R.string.message_no_connection );
                return;
            }



            if ( splitPayment() ){
                onConfirm.click( buildReturnObject() );
            } else {
                Toast.makeText( context, context.getString( R.string.message_insufficent_payment_method ), Toast.LENGTH_LONG ).show();
            }
        } );

        cashCheck.setOnCheckedChangeListener( ( view, value ) -> {
            renderPaymentConditions();
            splitPayment();
        } );

        creditCheck.setOnCheckedChangeListener( ( view, value ) -> {
           renderPaymentConditions();
           splitPayment();
        } );

        // Unticking clears the loaded card and its code fields, so the following splitPayment no
        // longer deducts any gift card amount.
        giftCardCheck.setOnCheckedChangeListener( ( view, checked ) -> {
            renderPaymentConditions();

            if ( checked ) {
                giftCard1.requestFocus();
                Util.showKeyboard( this.context );
            }
            else {
                findViewById( R.id.giftCardPaymentContainer ).setVisibility( View.GONE );
                balanceGiftCard.setVisibility( View.GONE );
                resetGiftCardContainer();
                Util.closeKeyboard( this.context );
            }

            splitPayment();
        } );

        khipuCheck.setOnCheckedChangeListener( ( view, value ) -> {
            renderPaymentConditions();
            splitPayment();
        } );

        qrRalsatiaCheck.setOnCheckedChangeListener( ( view, value ) -> {
            renderPaymentConditions();
            splitPayment();
        } );

        startGiftCardContainer();

        // Underlines the whole retry label; both the retry link and the error text start a new
        // lookup with whatever code is in the fields.
        SpannableString content = new SpannableString(context.getString(R.string.retry));
        content.setSpan( new UnderlineSpan(), 0, content.length(), 0);
        retryGiftCard.setText(content);

        retryGiftCard.setOnClickListener( ( View view ) -> {
            this.loadGiftCard();
        });

        errorGiftCard.setOnClickListener( ( View view ) -> {
            this.loadGiftCard();
        });

        initPaymentValues();
    }

    /**
     * Resets every method to zero, so a method that was unticked since the last split contributes
     * nothing.
     */
    private void initPaymentValues(){
        payments.put( Enumerators.PaymentsType.cash, 0d );
        payments.put( Enumerators.PaymentsType.credit, 0d );
        payments.put( Enumerators.PaymentsType.giftCard, 0d );
        payments.put( Enumerators.PaymentsType.creditCard, 0d );
        payments.put( Enumerators.PaymentsType.qrRalsatia, 0d );
    }

    /**
     * onCreate runs only on the first show, so the label and split are refreshed here on every
     * show to pick up a total set later through setTotal.
     */
    @Override
    public void show() {
        super.show();
        if ( this.totalLabel != null ) {
            this.totalLabel.setText( Util.formatDouble( this.total ) );
        }

        this.splitPayment();
    }

    /**
     * Returns true only when the ticked methods cover the whole total, and colours the amount
     * labels to match. The gift card is applied first; the rest goes entirely to the first ticked
     * box in the order cash, credit, khipu, QR, and later boxes then show zero.
     */
    private boolean splitPayment(){
        initPaymentValues();

        double tempTotal = this.total;

        Log.d( "ralsatiaApp", "Amount to pay -> " + tempTotal );

        if ( this.giftCardCheck.isChecked() && this.giftCard != null ) {
            // Only lines from the card's company with both ICE values at zero count toward what
            // the card may pay.
            Double totalToPayWithGiftCard = StreamSupport.stream( this.details ).filter( obj -> obj.getCompanyId().equals( this.giftCard.getIdCompany() ) && obj.getICE() == 0d && obj.getICEProduct() == 0d)
                    .mapToDouble( obj -> obj.getTotal() )
                    .sum();

            // Example: eligible lines summing to 40 with shipping 5 give 45 payable by card.
            totalToPayWithGiftCard += this.shipping;

            Log.d( "ralsatiaApp", "Amount to pay -> " + totalToPayWithGiftCard );

            // The card pays the smaller of the eligible amount and its balance: with 45 payable
            // and a balance of 30 it pays 30, leaving 70 of a total of 100; with a balance of 60
            // it pays 45, leaving 55.
            if ( totalToPayWithGiftCard > this.giftCard.getAmount() ){
                this.payments.put( Enumerators.PaymentsType.giftCard, Util.round( this.giftCard.getAmount(), 2 ) );
                tempTotal -= Util.round( this.giftCard.getAmount(), 2 ) ;
            }
            else {
                this.payments.put( Enumerators.PaymentsType.giftCard, Util.round( totalToPayWithGiftCard, 2 ) );
                tempTotal -= Util.round( totalToPayWithGiftCard, 2 );
            }

            // Cash and credit are offered only while something remains after the card; if the card
            // covers everything, both are unticked and disabled.
            if ( tempTotal > 0 ) {
                enableCashCreditsBoxes();
            } else {
                cashCheck.setChecked( false );
                cashCheck.setEnabled( false );
                creditCheck.setEnabled( false );
                creditCheck.setChecked( false );
            }

            Log.d( "ralsatiaApp", "Total to pay with GC -> " + totalToPayWithGiftCard );
            Log.d( "ralsatiaApp", "Amount left -> " + tempTotal );

            giftCardPayment.setText( Util.formatDouble( Util.round( this.payments.get( Enumerators.PaymentsType.giftCard ), 2 ) ) );

            balanceGiftCard.setVisibility( View.VISIBLE );
            // A simple-type card shows its full amount as single use; other types show the balance
            // left after this payment, e.g. 60 minus 45 shows 15.
            if ( this.giftCard.getType().equals( Enumerators.GiftCardType.simple ) )
                balanceGiftCard.setText( context.getString( R.string.message_card_of_single_use, Util.formatDouble( this.giftCard.getAmount() ) ) );
            else
                balanceGiftCard.setText( context.getString( R.string.message_balance, Util.formatDouble( this.giftCard.getAmount() - this.payments.get( Enumerators.PaymentsType.giftCard ) ) ) );

            // Keeps a negative remainder from reaching the cash or credit amounts below.
            if ( tempTotal < 0 ) {
                tempTotal = 0;
            }
        }

        // The first ticked method absorbs the whole remainder and zeroes it, so any later ticked
        // method is assigned nothing.
        if ( this.cashCheck.isChecked() ) {
            cashPayment.setText( Util.formatDouble( Util.round( tempTotal, 2 ) ) );
            this.payments.put( Enumerators.PaymentsType.cash, tempTotal );
            tempTotal = 0d;
        }

        if ( this.creditCheck.isChecked() ) {
            creditPayment.setText( Util.formatDouble( Util.round( tempTotal, 2 ) ) );
            this.payments.put( Enumerators.PaymentsType.credit, tempTotal );
            tempTotal = 0d;
        }

        if ( this.khipuCheck.isChecked() ) {
            khipuPayment.setText( Util.formatDouble( Util.round( tempTotal, 2 ) ) );
            this.payments.put( Enumerators.PaymentsType.creditCard, tempTotal );
            tempTotal = 0d;
        }

        if ( this.qrRalsatiaCheck.isChecked() ) {
            qrRalsatiaPayment.setText( Util.formatDouble( Util.round( tempTotal, 2 ) ) );
            this.payments.put( Enumerators.PaymentsType.qrRalsatia, tempTotal );
            tempTotal = 0d;
        }


        // A remainder above zero means the ticked methods do not cover the total; every amount
        // label turns red and false is returned.
        if ( tempTotal > 0 ){
            // The no-funds note appears only when a loaded gift card is the only method among gift
            // card, cash and credit that is ticked.
            if ( this.giftCardCheck.isChecked() && this.giftCard != null && !this.cashCheck.isChecked() && !this.creditCheck.isChecked() ) {
                this.noFoundsGiftCard.setVisibility( View.VISIBLE );
            }

            this.giftCardPayment.setTextColor( context.getResources().getColor( R.color.danger ) );
            this.cashPayment.setTextColor( context.getResources().getColor( R.color.danger ) );
            this.khipuPayment.setTextColor( context.getResources().getColor( R.color.danger ) );
            this.qrRalsatiaPayment.setTextColor( context.getResources().getColor( R.color.danger ) );
            this.creditPayment.setTextColor( context.getResources().getColor( R.color.danger ) );
            return false;
        } else {
            this.noFoundsGiftCard.setVisibility( View.GONE );
        }

        this.giftCardPayment.setTextColor( context.getResources().getColor( R.color.secondaryText ) );
        this.cashPayment.setTextColor( context.getResources().getColor( R.color.secondaryText ) );
        this.creditPayment.setTextColor( context.getResources().getColor( R.color.secondaryText ) );
        this.khipuPayment.setTextColor( context.getResources().getColor( R.color.secondaryText ) );
        this.qrRalsatiaPayment.setTextColor( context.getResources().getColor( R.color.secondaryText ) );
        return true;
    }

    /**
     * One watcher serves all three code fields; four characters move focus forward, and a fourth
     * character in the last field starts the lookup.
     */
    private void startGiftCardContainer(){
        textWatcherGiftCard = new TextWatcher() {
            @Override
            public void beforeTextChanged ( CharSequence charSequence, int i, int i1, int i2 ) { }

            @Override
            public void onTextChanged ( CharSequence charSequence, int i, int i1, int i2 ) {
                // Shorter input is ignored, which also lets resetGiftCardContainer clear the
                // fields without triggering a lookup.
                if (charSequence.toString().length() < 4)
                    return;

                // Finds which field raised the event by comparing the hash code of its text with
                // that of the changed sequence.
                if ( giftCard1.getText().hashCode() == charSequence.hashCode() ) {
                    findViewById( R.id.giftCard2 ).requestFocus();
                }

                if ( giftCard2.getText().hashCode() == charSequence.hashCode() ) {
                    findViewById( R.id.giftCard3 ).requestFocus();
                }

                if ( giftCard3.getText().hashCode() == charSequence.hashCode() ) {
                    Util.closeKeyboard( context );
                    loadGiftCard();
                }
            }

            @Override
            public void afterTextChanged ( Editable editable ) {  }
        };

        giftCard1.addTextChangedListener( textWatcherGiftCard );
        giftCard2.addTextChangedListener( textWatcherGiftCard );
        giftCard3.addTextChangedListener( textWatcherGiftCard );

        // Every code field gets the same filter, so blocked characters never reach
        // getGiftCardCode.
        giftCard1.setFilters( new InputFilter[]{ filter } );
        giftCard2.setFilters( new InputFilter[]{ filter } );
        giftCard3.setFilters( new InputFilter[]{ filter } );
    }

    /**
     * Gift card cannot be combined with khipu or QR.
     */
    private void enableGiftCardCheckBox ( ){
        if ( this.khipuCheck.isChecked() || this.qrRalsatiaCheck.isChecked())
            this.giftCardCheck.setEnabled(false);
        else
            this.giftCardCheck.setEnabled(true);
    }

    /**
     * QR is offered only while no other method is ticked.
     */
    private void enableQRRalsatiaCheckBox ( ){
        if ( this.giftCardCheck.isChecked() || this.creditCheck.isChecked() || this.cashCheck.isChecked() || this.khipuCheck.isChecked() )
            this.qrRalsatiaCheck.setEnabled(false);
        else
            this.qrRalsatiaCheck.setEnabled(true);
    }

    /**
     * Cash excludes credit, khipu and QR; enableCreditCheckBox applies the mirror rule.
     */
    private void enableCashCheckBox ( ){
        if ( this.creditCheck.isChecked() || this.khipuCheck.isChecked() || this.qrRalsatiaCheck.isChecked())
            this.cashCheck.setEnabled(false);
        else
            this.cashCheck.setEnabled(true);
    }

    /**
     * Re-enables cash unless credit is ticked and credit unless cash is ticked, used when a gift
     * card leaves a remainder.
     */
    private void enableCashCreditsBoxes(){
        if ( !this.creditCheck.isChecked() )
            this.cashCheck.setEnabled(true);

        if ( !this.cashCheck.isChecked() )
            this.creditCheck.setEnabled(true);
    }

    private void enableCreditCheckBox ( ){
        if ( this.cashCheck.isChecked() || this.khipuCheck.isChecked() || this.qrRalsatiaCheck.isChecked() )
            this.creditCheck.setEnabled(false);
        else
            this.creditCheck.setEnabled(true);
    }

    /**
     * Khipu is offered only while no other method is ticked; since ticking it disables every other
     * box, it always ends up as the only method.
     */
    private void enableKhipuCheckBox ( ){
        if ( this.giftCardCheck.isChecked() || this.creditCheck.isChecked() || this.cashCheck.isChecked() || this.qrRalsatiaCheck.isChecked() )
            this.khipuCheck.setEnabled(false);
        else
            this.khipuCheck.setEnabled(true);
    }

    /**
     * Enable rules are applied before containers are shown or hidden, and each container follows
     * only its own box.
     */
    private void renderPaymentConditions(){
        this.enableCreditCheckBox();
        this.enableCashCheckBox();
        this.enableGiftCardCheckBox();
        this.enableKhipuCheckBox();
        this.enableQRRalsatiaCheckBox();

        this.renderCashDetail( this.cashCheck.isChecked() );
        this.renderCreditDetail( this.creditCheck.isChecked() );
        this.renderGiftCardDetail( this.giftCardCheck.isChecked() );
        this.renderKhipuDetail( this.khipuCheck.isChecked() );
        this.renderQRRalsatiaDetail( this.qrRalsatiaCheck.isChecked() );
    }

    private void renderCashDetail( boolean value ){
        if ( value )
            findViewById( R.id.cashContainer ).setVisibility( View.VISIBLE );
        else
            findViewById( R.id.cashContainer ).setVisibility( View.GONE );
    }

    private void renderCreditDetail( boolean value ){
        if ( value )
            findViewById( R.id.creditContainer ).setVisibility( View.VISIBLE );
        else
            findViewById( R.id.creditContainer ).setVisibility( View.GONE );
    }

    private void renderGiftCardDetail( boolean value ){
        if ( value )
            findViewById( R.id.giftCardContainer ).setVisibility( View.VISIBLE );
        else
            findViewById( R.id.giftCardContainer ).setVisibility( View.GONE );
    }

    private void renderKhipuDetail( boolean value ){
        if ( value )
            findViewById( R.id.khipuContainer ).setVisibility( View.VISIBLE );
        else
            findViewById( R.id.khipuContainer ).setVisibility( View.GONE );
    }

    private void renderQRRalsatiaDetail( boolean value ){
        if ( value )
            findViewById( R.id.qrRalsatiaContainer ).setVisibility( View.VISIBLE );
        else
            findViewById( R.id.qrRalsatiaContainer ).setVisibility( View.GONE );
    }

    /**
     * Receives the methods to charge, in the order built by buildReturnObject.
     */
    public interface OnConfirm {
        void click( List<PaymentType> paymentList );
    }

    /**
     * The code is the three fields joined in order and upper-cased.
     */
    private String getGiftCardCode( ){
        return (giftCard1.getText().toString() + giftCard2.getText().toString() + giftCard3.getText().toString() ).toUpperCase();
    }

    private void loadGiftCard(){
        // Single-element array so the background lambda can pass the exception message to the
        // result lambda.
        final String[] errorMessage = { "" };

        // The first lambda yields an HTTP-style status code that the second lambda receives to
        // update the view.
        new ProgressAsync<Integer, Object>( this.context, null, ( arg ) -> {
            try {
                Service service = new Service( this.context );
                // An invalid token returns 401, which sends the user to login instead of showing
                // an error.
                if ( !service.isValidToken() )
                    return HttpsURLConnection.HTTP_UNAUTHORIZED;

                giftCard = service.getGiftCard( getGiftCardCode() );

                // If the service returns null, this call throws, which the catch below turns into
                // a 500 with the card cleared.
                Log.d( "ralsatiaApp", giftCard.toString() );

                return HttpsURLConnection.HTTP_OK;
            } catch ( Exception e ) {
                Log.e( "ralsatiaApp", e.getMessage(), e );
                errorMessage[ 0 ] = e.getMessage();
                giftCard = null;
                return HttpsURLConnection.HTTP_INTERNAL_ERROR;
            }
        }, ( code ) -> {

            if ( code == HttpsURLConnection.HTTP_UNAUTHORIZED ) {
                App.runLoginActivity( this.context );
                return;
            }

            // Only success reveals the card amount and reruns the split; any other code hides the
            // amount and shows the error text with a retry link.
            if ( code == HttpsURLConnection.HTTP_OK ){
                findViewById( R.id.giftCardPaymentContainer ).setVisibility( View.VISIBLE );
                balanceGiftCard.setVisibility( View.VISIBLE );
                errorGiftCard.setVisibility( View.GONE );
                retryGiftCard.setVisibility( View.GONE );

                this.splitPayment();
            } else {
                findViewById( R.id.giftCardPaymentContainer ).setVisibility( View.GONE );
                balanceGiftCard.setVisibility( View.GONE );
                errorGiftCard.setVisibility( View.VISIBLE );
                errorGiftCard.setText( errorMessage[ 0 ] );
                retryGiftCard.setVisibility( View.VISIBLE );
            }
        }).execute();
    }

    /**
     * Clearing the text does not start a lookup because the watcher ignores input shorter than
     * four characters.
     */
    public void resetGiftCardContainer(){
        this.giftCard = null;

        giftCard1.setText( "" );
        giftCard2.setText( "" );
        giftCard3.setText( "" );
    }

    /*
        PREVENT SPECIAL CHAR
     */

    private String    blockCharacterSet = "~#^|$%&*!.,@()=:;{}[]-¿_/'?+\"";

    /**
     * Each character of the input that is part of the blocked set is dropped, also from text
     * pasted or committed several characters at once. Returning null keeps the input unchanged.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend ) {
            // Example: pasting "AB-C" keeps three of four characters, so "ABC" is returned in
            // place of the pasted text.
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++)
                if (blockCharacterSet.indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));

            return kept.length() == end - start ? null : kept.toString();
        }
    };

    public void setOnConfirm ( OnConfirm onConfirm ) {
        this.onConfirm = onConfirm;
    }

    /**
     * Adds entries in the order cash, gift card, credit, khipu, QR for every ticked box, reading
     * amounts from the map filled by splitPayment.
     */
    private List<PaymentType> buildReturnObject(){
        List<PaymentType> paymentTypeList = new ArrayList<>();

        try {
            if ( cashCheck.isChecked() ){
                PaymentType paymentType = new PaymentType();
                paymentType.setId( Enumerators.PaymentsType.cash );
                paymentType.setAmount( payments.get( Enumerators.PaymentsType.cash ) );
                paymentType.setAdditionalData( "" );
                paymentTypeList.add( paymentType );
            }

            if ( giftCardCheck.isChecked() ){
                // A ticked gift card box without a loaded card discards the whole list, including
                // any cash entry already added.
                if ( this.giftCard == null )
                    return new ArrayList<>();

                     // A card that ends up paying nothing is left out of the list.
                     if ( payments.get( Enumerators.PaymentsType.giftCard ) > 0 ) {
                         PaymentType paymentType = new PaymentType();
                         paymentType.setId( Enumerators.PaymentsType.giftCard );
                         paymentType.setAdditionalData( this.getGiftCardCode() );
                         paymentType.setAmount( payments.get( Enumerators.PaymentsType.giftCard ) );
                         paymentTypeList.add( paymentType );
                     }
            }

            if ( creditCheck.isChecked() ){
                PaymentType paymentType = new PaymentType();
                paymentType.setId( Enumerators.PaymentsType.credit );
                paymentType.setAdditionalData( "" );
                paymentType.setAmount( payments.get( Enumerators.PaymentsType.credit ) );
                paymentTypeList.add( paymentType );
            }

            if ( khipuCheck.isChecked() ){
                PaymentType paymentType = new PaymentType();
                paymentType.setId( Enumerators.PaymentsType.creditCard );
                paymentType.setAdditionalData( "" );
                // The full total is sent, which matches the split because ticking this box
                // disables every other method.
                paymentType.setAmount( total );
                paymentTypeList.add( paymentType );
            }

            if ( qrRalsatiaCheck.isChecked() ){
                PaymentType paymentType = new PaymentType();
                paymentType.setId( Enumerators.PaymentsType.qrRalsatia );
                paymentType.setAdditionalData( "" );
                paymentType.setAmount( total );
                paymentTypeList.add( paymentType );
            }

        } catch ( Exception ex ) {
            Log.e( "ralsatiaApp", ex.getMessage(), ex );
        }

        return paymentTypeList;
    }

    /**
     * Must be called before the dialog is first shown; later calls take effect on the next show.
     */
    public void setTotal( Double total ) {
        this.total = total;
    }

    /**
     * Used only when a gift card is applied, where it is added to the amount the card may cover.
     */
    public void setShipping( Double shipping ) {
        this.shipping = shipping;
    }
}
