/*
 * Runs DBHandler under Robolectric against the dictionary it ships. Creating a handler makes
 * bmDict_v2.db appear in the app's database directory. One test adds, reopens, updates and deletes
 * a word, counting rows at each step. The other checks that zero-width spaces in search input do
 * not stop matches.
 */
package bm.mm.magicdictionary.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bm.mm.magicdictionary.model.DictionaryListItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	/**
	 * The Robolectric application context supplies the database path that DBHandler copies to and
	 * opens.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static DictionaryListItem word(String engWord, String mmWord, String type) {
		DictionaryListItem item = new DictionaryListItem();
		item.setEngWord(engWord);
		item.setMMWord(mmWord);
		item.setType(type);
		return item;
	}

	@Test
	public void wordStoreChangesTheCopiedDictionaryAndKeepsItAcrossOpens() {
		DBHandler db = new DBHandler(context);
		assertTrue(context.getDatabasePath("bmDict_v2.db").exists());
		int shipped = db.getWordCount();
		// The shipped file holds 16 words, and getAllWords returns the same number as
		// getWordCount.
		assertEquals(16, shipped);
		assertEquals(shipped, db.getAllWords().size());

		db.addWord(word("cat", "ကြောင်", "n"));
		db.close();
		db = new DBHandler(context); // a later start opens the copy instead of copying again
		assertEquals(shipped + 1, db.getWordCount());
		DictionaryListItem cat = db.getWords("cat").get(0);
		assertEquals("ကြောင်", cat.getMMWord());

		cat.setMMWord("ကြောင်ကလေး");
		cat.setType("n.");
		// updateWord reports 1 here, and both changed fields read back through a fresh search.
		assertEquals(1, db.updateWord(cat));
		assertEquals("ကြောင်ကလေး", db.getWords("cat").get(0).getMMWord());
		assertEquals("n.", db.getWords("cat").get(0).getType());

		db.deleteWord(cat);
		assertEquals(shipped, db.getWordCount());
		assertEquals(0, db.getWords("cat").size());
	}

	@Test
	public void zeroWidthSpacesAreStrippedBeforeMatching() {
		DBHandler db = new DBHandler(context);
		// The U+200B inside "water" is ignored, so this search gives the same two words as
		// "water".
		List<DictionaryListItem> english = db.getWords("wa\u200Bter");
		assertEquals(2, english.size());
		assertEquals("water", english.get(0).getEngWord());
		// A trailing zero-width space still gives the three matches seen in the service's Myanmar
		// search.
		List<DictionaryListItem> myanmar = db.getWords("ကျောင်း\u200B");
		assertEquals(3, myanmar.size());
	}
}
