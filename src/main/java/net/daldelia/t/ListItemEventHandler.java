package net.daldelia.t;

/**
 * Callbacks from list items to their screen: show or hide progress, and item events by uid or by
 * event id.
 */
public interface ListItemEventHandler {
    public void dismissProgressBar();
    public void handleListItemEvent(int type,String uid);
    public void handleListItemEvent(int eventId,int position);
    public void showProgressBar();
    
}
