/*
 * Binds a list of dictionary entries to rows that show the English word, the Myanmar word and the
 * type, with a button that speaks the English word aloud. getView reuses or inflates a row and
 * creates a text-to-speech engine on its first call, with this adapter as the init listener. It
 * also applies the font named at construction to the Myanmar word and an icon font to the button.
 * onInit sets UK English once the engine reports it is ready, and the owner calls shutdown when it
 * is done with the list.
 */
package bm.mm.magicdictionary.adapter;

import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import bm.mm.magicdictionary.R;
import bm.mm.magicdictionary.model.DictionaryListItem;

import java.util.List;
import java.util.Locale;

public class DictionaryListAdapter extends BaseAdapter implements TextToSpeech.OnInitListener {

 LayoutInflater layoutInflater;
 TextToSpeech tts;
 TextView txtEngWord;
 Button butTextToSpeech;
 String mmFontName;
 /**
  * Held by reference, not copied: getCount and getItem read it directly, so its size sets the row
  * count and every position indexes into it.
  */
 private List<DictionaryListItem> myList;

 public DictionaryListAdapter(LayoutInflater layoutInflater, List<DictionaryListItem> myList, String mmFontName) {
  this.layoutInflater = layoutInflater;
  this.myList = myList;
  this.mmFontName = mmFontName;
 }

 @Override
 public int getCount() {
  return this.myList.size();
 }

 @Override
 public Object getItem(int i) {
  return this.myList.get(i);
 }

 @Override
 public long getItemId(int i) {
  return 0;
 }

 @Override
 public View getView(final int position, View view, ViewGroup viewGroup) {

  // A recycled row passed in by the list is reused as is; only a missing row is inflated, with no
  // parent.
  if (view == null) {
   view = layoutInflater.inflate(R.layout.dictionary_list_item, null);
  }

  TextView txtMMWord = view.findViewById(R.id.txtMyanWord);
  txtEngWord = view.findViewById(R.id.txtEngWord);
  TextView txtType = view.findViewById(R.id.txtType);
  butTextToSpeech = view.findViewById(R.id.butTextToSpeech);

  // One engine serves every row of this list; shutdown() releases it.
  if (tts == null) {
   tts = new TextToSpeech(view.getContext(), this);
  }

  // mmFontName is looked up as a path inside the app's assets.
  Typeface mmTypeface = Typeface.createFromAsset(view.getContext().getAssets(), mmFontName);
  Typeface iconTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
  txtMMWord.setTypeface(mmTypeface);
  butTextToSpeech.setTypeface(iconTypeface);

  txtEngWord.setText(this.myList.get(position).getEngWord());
  txtMMWord.setText(this.myList.get(position).getMMWord());
  txtType.setText(this.myList.get(position).getType());

  // The listener captures this call's position, so a recycled row gets a new listener on each bind
  // and speaks the word it currently shows.
  butTextToSpeech.setOnTouchListener(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    // QUEUE_FLUSH drops any speech still queued, so touching another row's button cuts off the
    // word being spoken. Only the release of a touch speaks. Returning false leaves the touch event
    // unconsumed.
    if (event.getAction() == MotionEvent.ACTION_UP) {
     tts.speak(myList.get(position).getEngWord(), TextToSpeech.QUEUE_FLUSH, null);
    }
    return false;
   }
  });

  return view;
 }

 @Override
 public void onInit(int status) {
  // Any status other than ERROR sets the language; on ERROR the engine keeps its default.
  if (status != TextToSpeech.ERROR) {
   tts.setLanguage(Locale.UK);
  }
 }

 /**
  * Does nothing if no row was ever bound, because the engine is only created in getView.
  */
 public void shutdown() {
  if (tts != null) {
   tts.shutdown();
  }
 }
}
