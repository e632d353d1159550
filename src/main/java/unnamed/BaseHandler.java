/*
 * Holds the state a screen handler keeps (a command pair, tabs, the owning home screen, navigation
 * state, a label, two short ids, left and right references and a load request) and offers empty
 * event callbacks for subclasses to override. Two static counters start at zero when the class
 * loads and are reset by either static routine.
 */
package unnamed;

import multime.MultiME;

public class BaseHandler
{
    ShortCommand primaryCommand = null;
    ShortCommand secondaryCommand = null;
    Tabs tabs = null;
    HomeScreen context = null;
    NavigationState navigation = null;
    /**
     * Both ids start at -1 until a subclass assigns them.
     */
    String label = null;      short firstId = -1,  secondId = -1;
    ShortCommand leftRef = null, rightRef = null;
    LoadRequest loadRequest = null;
    
    int counter = 0;
    
    public BaseHandler() {}
    
    public BaseHandler(HomeScreen c, NavigationState s) {    context = c; this.navigation = s;    }
    
    public void onRequestEvent(LoadRequest request) { }    
    public void onCommandEvent(ShortCommand command) { }
    public void onIntEvent(int value) { }
    public void onByteEvent(byte value) { }
    public void onByteObjectEvent(byte value, Object object) { }
    
    public void setRefs(ShortCommand leftRef, ShortCommand rightRef) { this.leftRef = leftRef; this.rightRef = rightRef; }
    
    public final void setLoadRequest(LoadRequest loadRequest) { this.loadRequest = loadRequest; }
    
    public static int totalCount = 0;
    public static int totalFlags = 0;
    
    static
    {
        MultiME.classLoaded("ba");
        BaseHandler.totalCount = 0;
        BaseHandler.totalFlags = 0;
    }
    
    /**
     * Repeats the static initializer's work, so calling it puts the counters back to their
     * load-time state.
     */
    public static void staticClinitSuperClone() { MultiME.classLoaded("ba"); BaseHandler.totalCount = 0; BaseHandler.totalFlags = 0; }
    public static void staticSuperCleaningRoutine() { BaseHandler.totalCount = 0; BaseHandler.totalFlags = 0; }
}
