package qnext.external.services.chess.engine;

import java.lang.ref.WeakReference;

/**
 * A named move together with a collection of scored follow-up moves.
 */
public class MoveList {

  public int  minScore, result = 0;
  public int  count = 0;

  public String  name  = null;
  public String  labels[] = null;
  
  public int   scores[] = null;
  public int   types[]  = null;

  /**
   * Create empty move list.
   */
  public MoveList(String s){
    name = s;
    WeakReference a = new WeakReference(labels = new String[100]);
    WeakReference b = new WeakReference(scores = new int[100]);
    WeakReference c = new WeakReference(types  = new int[100]);
  }

  /**
   * Get minimum score.
   */
  public int getMinScore(){
    return minScore;
  }

  /**
   * Set minimum score.
   */
  public void setMinScore(int m){
    minScore = m;
  }

  /**
   * Set score.
   */
  public void setScore(int i, int s){
    scores[i] = s;
  }

  /**
   * Sorts the first count entries by ascending score, moving types and labels with their scores so
   * each index still describes one move. A larger c than count is ignored, so count can only
   * shrink or stay the same.
   */
  public void sortAndSetCount(int c) {
    int sd, st;
    String sm;

    if (c > count) return;

    for (int i=0; i<count; i++){
      for (int x=i; x<count; x++){
        if (scores[i] > scores[x]){
          sd = scores[i];
          scores[i] = scores[x];
          scores[x] = sd;

          st = types[i];
          types[i] = types[x];
          types[x] = st;

          sm = labels[i];
          labels[i] = labels[x];
          labels[x] = sm;
        }
      }
    }

    count = c;
  }

  public void updateMinScore(){
    // Starts at the same value as MoveAnalyzer.POS_INFINITY, so an empty list reports 5000.
    int j = 5000;
    for (int i=0; i<count; i++){
      if (scores[i] < j){
        j = scores[i];
      }
    }
    setMinScore(j);
  }

  /**
   * Type 2 or 1 stops the scan at the first such entry, while type 3 keeps scanning. If no entry
   * has type 1, 2 or 3, result keeps its earlier value.
   */
  public void updateResult(){
    for (int i=0; i<count; i++){
      if (types[i] == 3){
        result = 3;
      }
      else if (types[i] == 2){
        result = 2;
        return;
      }
      else if (types[i] == 1){
        result = 1;
        return;
      }
    }
  }

  /**
   * Get score.
   */
  public int getScore(int i){
    return scores[i];
  }

  /**
   * Set result.
   */
  public void setResult(int r){
    result = r;
  }

  /**
   * Get result.
   */
  public int getResult(){
    return result;
  }

  /**
   * Set type.
   */
  public void setType(int i, int t){
    types[i] = t;
  }

  /**
   * Add a move to the collection.
   */
  public void addLabel(String s){
    // All three arrays hold 100 entries, so a 101st label throws ArrayIndexOutOfBoundsException.
    labels[count] = s;
    count++;
  }

  /**
   * Get a move.
   */
  public String getLabel(int i){
    // An index equal to or past count has no added label, so null is returned.
    if (i >= count) return null;
    return labels[i];
  }

  /**
   * Adds the "_" terminator that parseMoves expects after each move.
   */
  public String getLabelWithSuffix(int i){
    if (i >= count) return null;
    StringBuffer sb = new StringBuffer();
    sb.append(labels[i]);
    sb.append("_");
    return sb.toString();
  }

  /**
   * Get count.
   */
  public int getCount(){
    return count;
  }

  /**
   * Set name.
   */
  public void setName(String s){
    name = s;
  }

  /**
   * Get name.
   */
  public String getName(){
    return name;
  }

  public String getNameWithSuffix(){
    StringBuffer sb = new StringBuffer();
    sb.append(name);
    sb.append("_");
    return sb.toString();
  }


}
