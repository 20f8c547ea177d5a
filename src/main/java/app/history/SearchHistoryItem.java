package app.history;

/**
 * One entry of a search history list (stored rows and server keywords alike).
 */
public interface SearchHistoryItem {
    String getHistory();

    void setHistory(String history);

    long getTime();

    void setTime(long time);
}
