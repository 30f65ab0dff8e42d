/*
 * Callback that receives the MatchResult when a search completes.
 */
package cn.peldarel.baobao.sdk;

public interface ResultListener {
    void onResult(MatchResult result);
}
