package bm.mm.magicdictionary.model;

/**
 * One dictionary entry: a row of the BMDictionary table, shown as one row of the result list.
 */
public class DictionaryListItem {

 private int id;
 private String mmWord;
 private String engWord;
 private String type;

 public int getID() {
  return id;
 }

 public void setID(int id) {
  this.id = id;
 }

 public String getMMWord() {
  return mmWord;
 }

 public void setMMWord(String mmWord) {
  this.mmWord = mmWord;
 }

 public String getEngWord() {
  return engWord;
 }

 public void setEngWord(String engWord) {
  this.engWord = engWord;
 }

 public String getType() {
  return type;
 }

 public void setType(String type) {
  this.type = type;
 }
}
