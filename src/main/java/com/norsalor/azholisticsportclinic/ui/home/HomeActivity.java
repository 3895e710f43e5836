/*
 * Home screen for the signed-in member. It reads the customer row and trainer values through
 * MainActivity's database and fills the labels with them. It also formats the subscription end and
 * next appointment dates and draws the member code as a QR image. Taps on the phone icon and
 * parking button dial a number from MainActivity's preferences. Taps on the QR images either
 * enlarge the code or, after a confirm dialog, post it to the server's check-in script. GlobalVar
 * supplies the server URL and receives the subscription-expired flag. When there are unread news
 * rows, a dot appears after a delay and pulses for a limited time.
 */
package com.norsalor.azholisticsportclinic.ui.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.azholisticsportclinic.GlobalVar;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Despite its name this is a support Fragment, and its host must be MainActivity, since onResume
 * and the news tap cast requireActivity() to that class.
 */
public class HomeActivity extends Fragment {


    FrameLayout mFrameCheckin ;
    Button lblCheckIn , btnParking ;
    TextView lblEndSubscription , lblEndSubscriptionLabel , lblNextAppointment , lblCustomerName , txtMemberCode , txtTrainer ,
            txtTrainerTime , txtBalance ,  lblNextAppointmentLabel ;
    ImageView imgBarcode , imgCall  ;
    /**
     * Holds the member code read from the customer row in onCreateView. checkIn sends it as
     * CustomerCode, so it stays empty until the view has been created.
     */
    String BarcodeText = "" ;
    ImageView imgSmallBarcode ;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home, container, false);

        // MainActivity.menu_send is a static that may not exist yet. The title change and hiding
        // the send item only happen when it does.
        if( MainActivity.menu_send  != null )
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.Home));

            MainActivity.menu_send.setVisible(false);
        }

        btnParking         = root.findViewById( R.id.btnParking );
        lblEndSubscription = root.findViewById(R.id.lblEndSubscription);
        lblEndSubscriptionLabel = root.findViewById(R.id.lblEndSubscriptionLabel);
        lblNextAppointmentLabel = root.findViewById(R.id.lblNextAppointmentLabel);
        lblNextAppointment = root.findViewById(R.id.lblNextAppointment);
        lblCustomerName    = root.findViewById( R.id.lblCustomerName );
        lblCheckIn         = root.findViewById( R.id.lblCheckIn );
        txtMemberCode      = root.findViewById(R.id.txtMemberCode);
        txtTrainer         = root.findViewById(R.id.txtTrainer);
        txtTrainerTime     = root.findViewById(R.id.txtTrainerTime);
        imgBarcode         = root.findViewById( R.id.imgBarcode );
        imgSmallBarcode    = root.findViewById( R.id.imgSmallBarcode );
        imgCall            = root.findViewById( R.id.imgCall );
        txtBalance         = root.findViewById( R.id.txtBalance );

        // The dial runs inside onTouch, so it runs for each touch event delivered to the icon, not
        // once per click. Returning false leaves the events unconsumed. A blank "parking"
        // preference skips the call.
        imgCall.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                Intent call = new Intent(Intent.ACTION_CALL);
                String Numbers = MainActivity.prefs.getString("parking", "");

                if( Numbers.isEmpty()){
                    return false;
                }

                call.setData(Uri.parse("tel:" + Numbers));
                v.getContext().startActivity(call);

                return false ;
            }
        });

        mFrameCheckin    = root.findViewById( R.id.mFrameCheckin );

        // Same dial as the phone icon but on click, so it runs once per tap. Nothing happens when
        // no parking number is stored.
        btnParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent call = new Intent(Intent.ACTION_CALL);
                String Numbers = MainActivity.prefs.getString("parking", "");

                if( !Numbers.isEmpty() ) {

                    call.setData(Uri.parse("tel:" + Numbers));
                    v.getContext().startActivity(call);
                }
            }
        });

        lblCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                checkIn();
            }
        });

        // A touch on the large QR image opens the same check-in confirmation as the check-in
        // button, and returns false like the other touch handlers.
        imgBarcode.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                checkIn();
                return false ;
            }
        });



        // The values are later read by column name, such as customer_code and others_value. The
        // two trainer lookups pick single rows of the others table by their others_field key.
        HashMap<String , String > customer      = MainActivity.db.getArrayHashRecord ("SELECT * FROM customer");
        HashMap<String , String > trainer_name  = MainActivity.db.getArrayHashRecord ("SELECT * FROM others WHERE others_field = 'trainer_fullname'");
        HashMap<String , String > trainer_time  = MainActivity.db.getArrayHashRecord ("SELECT * FROM others WHERE others_field = 'trainer_working_hours'");

        // The first two patterns parse the stored texts and the last two format them for display.
        // The display patterns spell the month out in the device's default locale.
        DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        DateFormat simpleDateFormat3 = new SimpleDateFormat("dd MMMM, yyyy");
        DateFormat simpleDateFormat4 = new SimpleDateFormat("dd MMMM, HH:mm");


        String end_of_sub = customer.get("customer_end_of_subscription");
        String next_appointment = customer.get("customer_next_appointment");

        try {

            Date date_end_sub = simpleDateFormat.parse(end_of_sub);
            Date date_today = new Date();

            long diff = date_end_sub.getTime() - date_today.getTime();
            // Whole days left, using 86,400,000 ms per day and truncating toward zero. The end
            // date parses to its midnight. If it is today and the time is now 15:00, diff is
            // -54,000,000 and daysBetween is 0, so the subscription still counts as active. If it
            // was yesterday, diff is -140,400,000, daysBetween is -1, and the subscription counts
            // as expired.
            long daysBetween = diff / (24 * 60 * 60 * 1000);
            String strDate = simpleDateFormat3.format(date_end_sub);
            lblEndSubscription.setText(strDate);

           // Expired subscriptions borrow the balance text colour for both labels, and active ones
           // borrow the next-appointment colour. The same test sets the shared GlobalVar.end_sub
           // flag.
           if( daysBetween < 0 )
           {
               GlobalVar.end_sub = true ;
               lblEndSubscription.setTextColor(txtBalance.getCurrentTextColor() );
               lblEndSubscriptionLabel.setTextColor(txtBalance.getCurrentTextColor() );
           }
           else
           {
               GlobalVar.end_sub = false ;
               lblEndSubscription.setTextColor(lblNextAppointment.getCurrentTextColor() );
               lblEndSubscriptionLabel.setTextColor(lblNextAppointment.getCurrentTextColor() );
           }


        }
        catch (ParseException e)
        {
            // On a parse error the labels keep their layout text and colour, and GlobalVar.end_sub
            // keeps whatever value it had before.
            e.printStackTrace();
        }

        // The appointment text must include a time ("dd/MM/yyyy HH:mm"). Any text that fails to
        // parse hides both appointment views with INVISIBLE, so they still keep their space in the
        // layout.
        try {

            Date date_next_app = simpleDateFormat2.parse(next_appointment);
            String strDate = simpleDateFormat4.format(date_next_app);
            lblNextAppointment.setText(strDate);

            lblNextAppointment.setVisibility(View.VISIBLE);
            lblNextAppointmentLabel.setVisibility(View.VISIBLE);

        } catch (ParseException e) {

            lblNextAppointment.setVisibility(View.INVISIBLE);
            lblNextAppointmentLabel.setVisibility(View.INVISIBLE);
        }

        // Only the exact text "€0.00" hides the balance. Any other spelling of zero still shows
        // it.
        if( customer.get("customer_remaining_amount").equals("€0.00") )
            txtBalance.setVisibility(View.INVISIBLE);
        else
            txtBalance.setVisibility(View.VISIBLE);

        txtTrainer.setText( trainer_name.get("others_value") );
        txtTrainerTime.setText( trainer_time.get("others_value") );

        // Every space becomes a line break, so each part of the name sits on its own line.
        lblCustomerName.setText(  customer.get("customer_fullname").replace(" " ,  "\n") );
        txtMemberCode.setText(  customer.get("customer_code") );
        BarcodeText  =   customer.get("customer_code") ;
        // Encodes the member code as a 420 by 420 pixel QR code. The MARGIN hint keeps the quiet
        // zone around the symbol to one module.
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode( BarcodeText, BarcodeFormat.QR_CODE, 420, 420, hints );

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

            if (bitmap != null) {
                imgSmallBarcode.setImageBitmap(bitmap);
                // A touch on the small QR opens the same bitmap full screen through showImage.
                imgSmallBarcode.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        showImage(bitmap);
                        return false ;
                    }
                });

            }

        } catch (WriterException e) {

            e.printStackTrace();
        }



        ImageView imgNotification = root.findViewById(R.id.imgNotification);
        View dotNotification = root.findViewById(R.id.dotNotification);

        // The size of the result for news rows with news_read = 0 is taken as the unread count.
        // Zero skips the whole animation setup.
        int unreadCount = MainActivity.db.getArrayHashRecord("SELECT news_id FROM news WHERE news_read = 0").size();

        if (unreadCount > 0) {

            imgNotification.setPivotX(imgNotification.getWidth() / 2f);
            imgNotification.setPivotY(imgNotification.getHeight() / 2f);


            dotNotification.setPivotX(dotNotification.getWidth() / 2f);
            dotNotification.setPivotY(dotNotification.getHeight() / 2f);

            // Holders for the running animators: [0] rotator, [1] pulse
            Object[] animators = new Object[2];

            // After 2 seconds, make the dot visible and start the pulse
            dotNotification.postDelayed(() -> {
                // Runs two seconds after the view is created. Showing the dot here and queueing
                // the pulse with a zero delay lets the dot become visible before scaling starts.
                dotNotification.setVisibility(View.VISIBLE);

                dotNotification.postDelayed(() -> {
                    // Scale goes from 1 to 0.7 over 500 ms and then back, with no end. One full
                    // shrink-and-grow cycle therefore takes one second until it is cancelled.
                    ValueAnimator pulse = ValueAnimator.ofFloat(1f, 0.7f);
                    pulse.setDuration(500);
                    pulse.setRepeatMode(ValueAnimator.REVERSE);
                    pulse.setRepeatCount(ValueAnimator.INFINITE);
                    pulse.setInterpolator(new LinearInterpolator());
                    pulse.addUpdateListener(animation -> {
                        float scale = (float) animation.getAnimatedValue();
                        dotNotification.setScaleX(scale);
                        dotNotification.setScaleY(scale);
                    });

                    // The pivots are set again here because this code runs after layout, when the
                    // dot's width and height are known. That keeps the pulse centred on the dot.
                    dotNotification.setPivotX(dotNotification.getWidth() / 2f);
                    dotNotification.setPivotY(dotNotification.getHeight() / 2f);
                    animators[1] = pulse;
                    pulse.start();
                }, 0);

                // 20 seconds after the dot appears, stop all animations
                dotNotification.postDelayed(() -> {
                    // Twenty seconds after the dot appears, any stored animators are cancelled.
                    // Alpha, scale and rotation are then reset so the dot rests visible at full
                    // size.
                    if (animators[1] instanceof ValueAnimator) ((ValueAnimator) animators[1]).cancel();
                    if (animators[0] instanceof ObjectAnimator) ((ObjectAnimator) animators[0]).cancel();

                    dotNotification.setAlpha(1f);
                    dotNotification.setScaleX(1f);
                    dotNotification.setScaleY(1f);
                    imgNotification.setRotation(0f);
                }, 20000);

            }, 2000);
        }

        // Tapping the bell hands over to the host's news screen. This listener is set whether or
        // not there are unread items.
        imgNotification.setOnClickListener(v -> {
            ((MainActivity) requireActivity()).openNews();
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set 100 ms after resume. The isAdded check skips getString and the cast
        // when the fragment has been detached during the delay.
        new Handler().postDelayed(() -> {
            if (isAdded() && getActivity() != null) {
                ((MainActivity) requireActivity()).setActionBarTitle(getString(R.string.Home));
            }
        }, 100);
    }



    /**
     * Shows the given bitmap in a title-less dialog filling the screen. A tap anywhere on the
     * dialog's view cancels it.
     */
    public void showImage(Bitmap b ) {

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_userhearder, null);

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView imgUser = dialogView.findViewById(R.id.usericon_large);
        // Clears any URI-based image held by the layout's view before the bitmap is set.
        imgUser.setImageURI(null);
        imgUser.setImageBitmap(b);
        imgUser.invalidate();

        dialogView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView)
            { dialog.cancel(); }
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * Asks for confirmation first, and only the Yes button sends the check-in. Both entry points,
     * the button and the large QR image, come through here.
     */
    private void checkIn() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle(getString(R.string.continue2));

        alertDialogBuilder.setMessage("");

        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id)
            {

                // Plain HTTP uses port 80 and HTTPS uses port 443. Each confirmation builds a new
                // client.
                AsyncHttpClient Send_Data = new AsyncHttpClient(false , 80 , 443 );
                final RequestParams params       = new RequestParams();

                params.put( "CustomerCode" , BarcodeText );
                // The answer may come after the member has left this screen, so the activity is
                // kept for its message.
                final Context context = getActivity();

                final ProgressDialog mProgressDialog = new ProgressDialog(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Check in..." );
                mProgressDialog.show();

                // parseResponse returns null, so the body is never read. Any success callback
                // shows the welcome toast. Any failure, whether a network error or an error
                // status, shows the no-connection message. Both paths dismiss the progress dialog
                // first.
                Send_Data.post(GlobalVar.URL + "check_in.php", params,
                        new BaseJsonHttpResponseHandler() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String rawJsonResponse, Object response) {

                                mProgressDialog.dismiss();

                                Toast.makeText( context.getApplicationContext(), context.getString( R.string.welcome_to_az ) , Toast.LENGTH_SHORT).show();


                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, String rawJsonData,
                                                  Object errorResponse) {

                                mProgressDialog.dismiss();

                                Toast.makeText( context.getApplicationContext(), context.getString( R.string.no_internet_connection ) , Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRetry(int retryNo) {

                            }

                            @Override
                            protected Object parseResponse(String rawJsonData,
                                                           boolean isFailure) throws Throwable {
                                return null;
                            }
                        });

                // The confirm dialog closes as soon as the request is queued. The progress dialog
                // stays on screen until one of the response handlers dismisses it.
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Choosing No only closes the dialog, and nothing is sent.
                dialog.dismiss();

            }


        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
   }
}
