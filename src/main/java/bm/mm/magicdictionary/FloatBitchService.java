/*
 * Runs a floating dictionary over other apps through WindowManager, as a draggable head button
 * that a short tap grows into a full-screen panel with a search box, a result list and a font
 * switch. onCreate builds every view and listener once. chatHeadOpen and chatHeadClose then swap
 * the window between its collapsed and expanded layout by replacing the shared parameters field
 * and re-adding the same view. Enter runs a DBHandler search and fills the list through a new
 * DictionaryListAdapter. A word with no results can be sent as a mail request on a background
 * thread.
 */
package bm.mm.magicdictionary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bm.mm.magicdictionary.adapter.DictionaryListAdapter;
import bm.mm.magicdictionary.dbhandler.DBHandler;
import bm.mm.magicdictionary.model.DictionaryListItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FloatBitchService extends Service {

	private WindowManager windowManager;
	private View viewFloat;
	private Button butHead;
	private RelativeLayout layoutBody;
	private EditText txtSearch;
	private ListView listview;
	private WindowManager.LayoutParams parameters;
	/**
	 * A press shorter than this many milliseconds, timed from ACTION_DOWN to ACTION_UP, counts as
	 * a tap rather than a drag or a long press.
	 */
	private static final int MAX_CLICK_DURATION = 200; 
	/**
	 * Shared by the font button and the head button listeners; each one sets it on its own
	 * ACTION_DOWN.
	 */
	private long startClickTime;
	/**
	 * Static, and read again on each head release, so chatHeadClose places the head by the latest
	 * screen size.
	 */
	private static int screenWidth;
	private static int screenHeight;
	private DictionaryListAdapter myAdapter;
	private List<DictionaryListItem> myListItem;
	private Button butfontChanger;
	/**
	 * Holds "default", which names the chosen font key such as "font 1", and each font key mapped
	 * to an asset file name; MainActivity seeds these on first launch.
	 */
	private SharedPreferences sharedPref;
	private Button butSendMail;
	private TextView txtWordNotFound;
	/**
	 * False while the panel is expanded, which stops ACTION_MOVE from dragging the window; each
	 * caller of chatHeadClose sets it back to true.
	 */
	private Boolean isMove = true;

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		//xml view
		viewFloat = LayoutInflater.from(this).inflate(R.layout.float_view, null);
		butHead = viewFloat.findViewById(R.id.butHead);
		layoutBody = viewFloat.findViewById(R.id.layoutBody);
		txtSearch = viewFloat.findViewById(R.id.txtSearch);
		listview = viewFloat.findViewById(R.id.listDic);
		butfontChanger = viewFloat.findViewById(R.id.butfontChanger);
		butSendMail = viewFloat.findViewById(R.id.butSendMail);
		txtWordNotFound = viewFloat.findViewById(R.id.txtWordNotFound);
		//change font color 
		txtSearch.setHintTextColor(Color.CYAN);
		txtSearch.setTextColor(Color.CYAN);
		//for myanmar fonts
		sharedPref = this.getSharedPreferences("bm.mm.magicdictionary",Context.MODE_PRIVATE);
		butfontChanger.setText(sharedPref.getString("default", ""));
		// Two-step lookup: "default" gives the font key, and that key gives the asset file, so
		// with the seeded values "font 1" resolves to samsung.ttf.
		Typeface mmTypeface = Typeface.createFromAsset(this.getApplication().getAssets(), sharedPref.getString(sharedPref.getString("default", ""), ""));
		Typeface headTypeface = Typeface.createFromAsset(this.getApplication().getAssets(), "CHILLER.TTF");
		txtWordNotFound.setTypeface(mmTypeface);
		butHead.setTypeface(headTypeface);
		butHead.setText(this.getApplication().getResources().getString(R.string.head_val));
		//set max width & height
		RelativeLayout.LayoutParams bodyParams=(RelativeLayout.LayoutParams) layoutBody.getLayoutParams();
		bodyParams.width = screenWidth;
		bodyParams.height = (int) (screenHeight * 0.68);

		// Collapsed window: sized to the head, not focusable so keys and the keyboard stay with
		// the app underneath, and told of touches outside it.
		parameters = new WindowManager.LayoutParams(  
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,      
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE , 
				PixelFormat.TRANSLUCENT);
		// Starts at the right edge, halfway down, measured from the top-left because of the
		// gravity set below.
		parameters.x = screenWidth;
		parameters.y = screenHeight/2;
		parameters.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager.addView(viewFloat, parameters);

		//txtSearch enter key
		txtSearch.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter runs a search, so one press does not search
				// twice.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					txtWordNotFound.setVisibility(View.GONE);
					butSendMail.setVisibility(View.GONE);
					DBHandler dbHandler = new DBHandler(getApplicationContext());
					String strSearch = txtSearch.getText().toString();
					// An empty box does nothing, which leaves the previous list and messages as
					// they were.
					if(!strSearch.isEmpty() && strSearch != null){
						// Doubles each single quote before the lookup, so o'clock reaches getWords
						// as o''clock; trimming happens after the escaping.
						strSearch = strSearch.replaceAll("'", "''").trim();
						myListItem = dbHandler.getWords(strSearch);
						dbHandler.close();
						if(myListItem.size() == 0)
						{
							// The typed text is HTML-encoded, so any markup in it shows as plain
							// text inside the message.
							txtWordNotFound.setText(Html.fromHtml("<h1><font color=\"#e9ff00\">"+TextUtils.htmlEncode(txtSearch.getText().toString())+"</font> was not found.</h1>Please press below button to send a request to us."));
							txtWordNotFound.setVisibility(View.VISIBLE);
							butSendMail.setVisibility(View.VISIBLE);
						}
						// Set even when the result is empty, which clears earlier results from the
						// list. The list being replaced releases its speech engine.
						if (myAdapter != null) {
							myAdapter.shutdown();
						}
						myAdapter = new DictionaryListAdapter((LayoutInflater) getBaseContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE), myListItem,sharedPref.getString(sharedPref.getString("default", ""), ""));
						listview.setAdapter(myAdapter);
					}

				}else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					isMove = true;
					chatHeadClose();
				}
				// Returning false lets the EditText handle the key as well.
				return false;
			}
		});
		//but font changer
		butfontChanger.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The tap branch cycles font 1, 2, 3, 4 and back to 1. A stored value outside
				// these four is left unchanged, and the label and font are just reloaded.
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					startClickTime = Calendar.getInstance().getTimeInMillis();
					break;
				case MotionEvent.ACTION_UP:
					long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
					if(clickDuration<MAX_CLICK_DURATION) {
						String defaultVal = sharedPref.getString("default", "");
						if(defaultVal.equals("font 1"))
							sharedPref.edit().putString("default", "font 2").commit();
						else if(defaultVal.equals("font 2"))
							sharedPref.edit().putString("default", "font 3").commit();
						else if(defaultVal.equals("font 3"))
							sharedPref.edit().putString("default", "font 4").commit();
						else if(defaultVal.equals("font 4"))
							sharedPref.edit().putString("default", "font 1").commit();
						butfontChanger.setText(sharedPref.getString("default", ""));
						// Only the not-found message is restyled here; result rows get the font
						// file when the next search builds a new adapter.
						Typeface mmTypeface = Typeface.createFromAsset(getApplication().getAssets(), sharedPref.getString(sharedPref.getString("default", ""), ""));
						txtWordNotFound.setTypeface(mmTypeface);
					}
					break;
				}
				return false;
			}
		});
		//but send mail btn click event
		butSendMail.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConnectionLost = false;
				// A word equal to the last one sent skips the network check and the mail, and the
				// success message is shown again.
				if(!sharedPref.getString("lastSendWord", "").equals(txtSearch.getText().toString()))
				{
					//check internet
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// A null active network is the only case treated as offline.
					if(connMgr.getActiveNetworkInfo() != null)
					{
						isConnectionLost = false;
						sharedPref.edit().putString("lastSendWord", txtSearch.getText().toString()).commit();
						// Mail is sent off the main thread, with the current date and time in its
						// subject and the search box text as its body.
						Thread mailThread = new Thread("Magic Dictionary Words Request")
						{
							public void run() {
								super.run();
								try {
									GmailSender sender = new GmailSender(getResources().getString(R.string.mdmm), getResources().getString(R.string.val));
									sender.sendMail("Magic Dictionary Request " + DateFormat.getDateTimeInstance().format(new Date()), txtSearch.getText().toString(), 
											getResources().getString(R.string.vt), getResources().getString(R.string.dm));
								} catch (Exception e) {
									Log.e("Magic Dictionary", "Request failed", e);
									// The panel showed success when the thread started; it now tells of
									// the failure, and the word may be requested again.
									txtWordNotFound.post(new Runnable() {
										public void run() {
											sharedPref.edit().putString("lastSendWord", "").commit();
											txtWordNotFound.setText(Html.fromHtml("<h1><font color=\"#c92a2a\">Request Fail!</font></h1>"));
										}
									});
								}
							};
						};
						mailThread.start();
					}else
						isConnectionLost = true;
				}
				// Either way the send button hides, so sending again needs a new search that finds
				// nothing.
				if(isConnectionLost){
					butSendMail.setVisibility(View.GONE);
					txtWordNotFound.setText(Html.fromHtml("<h1><font color=\"#c92a2a\">Request Fail!</font></h1>Please check your phone settings to <b><font color=\"#2941c6\">enable Data or WiFi.</font></b>"));
				}else{
					butSendMail.setVisibility(View.GONE);
					txtWordNotFound.setText(Html.fromHtml("<h1><font color=\"#1dff00\">Request Successful!</font></h1>"));
				}
				return false;
			}
		});

		//chathead onTouch event
		butHead.setOnTouchListener(new OnTouchListener() {
			// The window position and the raw touch point at ACTION_DOWN; each ACTION_MOVE adds
			// its offset to this base.
			int initialX, initialY;
			float initialTouchX, initialTouchY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					initialX = parameters.x;
					initialY = parameters.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					//here check is it click
					startClickTime = Calendar.getInstance().getTimeInMillis();
					// Touching the head while the panel is open collapses it at once, before the
					// finger lifts.
					if(layoutBody.getVisibility() == View.VISIBLE){
						isMove = true;
						chatHeadClose();
					}
					Toast.makeText(getApplication(), "Here to close.", Toast.LENGTH_SHORT).show();
					break;
				case MotionEvent.ACTION_UP:
					//chathead on click
					long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
					// A short tap toggles the panel, while a longer press only ends a drag.
					if(clickDuration<MAX_CLICK_DURATION) {
						if((layoutBody.getVisibility() == View.VISIBLE)){
							isMove = true;
							chatHeadClose();
						}else{
							isMove = false;
							chatHeadOpen();
						}	
					}

					// The screen size is read again on each release, so a rotated screen updates
					// the body size and the close zone.
					Display display = windowManager.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					screenWidth = size.x;
					screenHeight = size.y;
					//set max width & height
					RelativeLayout.LayoutParams bodyParams=(RelativeLayout.LayoutParams) layoutBody.getLayoutParams();
					bodyParams.width = screenWidth;
					bodyParams.height = (int) (screenHeight * 0.68);

					//close the service when the head is dropped near the bottom centre
					int screenCenterX = screenWidth / 2;
					int closeZoneRight = screenCenterX+150;
					int closeZoneLeft = screenCenterX - 150;
					int halfHeadWidth = butHead.getWidth()/2;

					// The head's centre must lie within 150 px of the screen's horizontal centre,
					// and its top within 550 px of the bottom. On a 1080 by 1920 screen, that is a
					// centre x between 390 and 690 and a y above 1370.
					if (parameters.y > screenHeight-550 && (parameters.x+halfHeadWidth) > closeZoneLeft && (parameters.x + halfHeadWidth) < closeZoneRight) {
						// The head hides at once; stopSelf leads to onDestroy, which removes the
						// view from the window.
						viewFloat.setVisibility(View.GONE);
						stopSelf();
						break;

					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(isMove){
						// The window moves by the finger's raw offset: from x 1000, a touch that
						// moves from 1050 to 900 sets x to 850.
						parameters.x = initialX + (int) (event.getRawX() - initialTouchX);
						parameters.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(viewFloat, parameters);
					}
					break;
				}
				return false;
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's resources before the overlay is detached from the window.
		if (myAdapter != null) {
			myAdapter.shutdown();
		}
		if (viewFloat != null) {
			windowManager.removeView(viewFloat);
		}
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void chatHeadOpen(){
		txtSearch.setEnabled(true);

		// The expanded window fills the screen from the top-left and drops FLAG_NOT_FOCUSABLE, so
		// the search box can take typing.
		parameters = new WindowManager.LayoutParams(  
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,      
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
				PixelFormat.TRANSLUCENT);

		parameters.x = 0;
		parameters.y = 0;
		parameters.gravity = Gravity.TOP | Gravity.LEFT;
		// The view is removed and added back, so the window takes the size and flags of the new
		// parameters object.
		windowManager.removeView(viewFloat);
		windowManager.addView(viewFloat, parameters);
		layoutBody.setVisibility(View.VISIBLE);
	}

	private void chatHeadClose(){
		parameters = new WindowManager.LayoutParams(  
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,      
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE , 
				PixelFormat.TRANSLUCENT);
		// Puts the head back at the right edge halfway down, so the spot it was last dragged to is
		// not kept.
		parameters.x = screenWidth;
		parameters.y = screenHeight/2;
		parameters.gravity = Gravity.TOP | Gravity.LEFT; 
		windowManager.removeView(viewFloat);
		windowManager.addView(viewFloat, parameters);
		layoutBody.setVisibility(View.GONE);
	}

}
